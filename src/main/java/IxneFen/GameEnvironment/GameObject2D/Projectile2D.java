package IxneFen.GameEnvironment.GameObject2D;

public class Projectile2D extends Rect2D {

    public byte kind;
    public byte subtype;
    
    public Projectile2D(byte direction, short posX, short posY, short extentX, short extentY, byte kind) {
        super(direction, posX, posY, extentX, extentY);
        
        this.kind = kind;
        // subtype starts equal to direction and is not updated when direction changes later.
        this.subtype = direction;
        
    }
}
