package IxneFen.GameEnvironment.GameObject2D;

public abstract class Body2D {

    public short posX;
    public short posY;
    public short rightX;
    public short bottomY;
    public byte action;
    public int frameStamp;
    public boolean hit;
    public byte health;
    
    public Body2D(short posX, short posY, short rightX, short bottomY, byte action) {
        this.posX = posX;
        this.posY = posY;
        this.rightX = rightX;
        this.bottomY = bottomY;
        this.action = action;
        this.hit = false;
    }
    
    /**
     * Both edges move together because rightX holds the far coordinate, not a width.
     */
    public void shiftX(short dx) {
        posX += dx;
        rightX += dx; 
    }
    
    public void setAction(byte action) {
        if (action != this.action) {
            // Records when the action last changed, so timing can be measured from it.
            frameStamp = IxneFen.GameEnvironment.GameEntity.frameCounter;    // Stamp frame when action changes
        }
        this.action = action;
    }
    
    public void takeDamage(byte amount) {
        // Only the first hit counts until hit is cleared; health is a byte and wraps below -128.
        if (!hit) {
            hit = true;
            health -=  amount;
        }
    }
}
