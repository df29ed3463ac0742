package IxneFen.GameEnvironment.GameObject2D;

public abstract class Body2D {

    public short posX;
    public short posY;
    public short extentX;
    public short extentY;
    public byte direction;
    public int frameStamp;
    public boolean hit;
    public byte health;
    
    public Body2D(short posX, short posY, short extentX, short extentY, byte direction) {
        this.posX = posX;
        this.posY = posY;
        this.extentX = extentX;
        this.extentY = extentY;
        this.direction = direction;
        this.hit = false;
    }
    
    /**
     * Both edges move together because extentX holds the far coordinate, not a width.
     */
    public void shiftX(short dx) {
        posX += dx;
        extentX += dx; 
    }
    
    public void setDirection(byte direction) {
        if (direction != this.direction) {
            // Records when the facing last changed, so timing can be measured from it.
            frameStamp = IxneFen.GameEnvironment.GameEntity.frameCounter;    // Stamp frame when direction changes
        }
        this.direction = direction;
    }
    
    public void takeDamage(byte amount) {
        // Only the first hit counts until hit is cleared; health is a byte and wraps below -128.
        if (!hit) {
            hit = true;
            health -=  amount;
        }
    }
}
