package IxneFen.GameEnvironment.GameObject2D;

public class Projectile2D extends Rect2D {

    public byte kind;
    public byte subtype;
    
    public Projectile2D(byte state, short left, short top, short right, short bottom, byte kind) {
        super(state, left, top, right, bottom);
        
        this.kind = kind;
        // subtype starts equal to state and is not updated when state changes later.
        this.subtype = state;
        
    }
}
