package IxneFen.GameEnvironment;

import IxneFen.GameEnvironment.GameObject2D.Projectile2D;
import IxneFen.GameEnvironment.GameObject2D.Rect2D;

public abstract class Terrain {
    
    public short originX;
    public short originY;       
    public Rect2D[] solids;
    public Rect2D[] walls;
    public Rect2D[] ledges;
    public Projectile2D[] spikes;
    public Projectile2D[] enemies;
    public Rect2D anchor;
    
    /**
     * Stores the caller's arrays as given, so later edits to them by the caller show up here.
     */
    public Terrain(short originX, short originY, Rect2D[] solids, Rect2D[] ledges, Projectile2D[] spikes, Rect2D[] walls, Projectile2D[] enemies, Rect2D anchor) {

        this.originX = originX;
        this.originY = originY;
        this.solids = solids;
        this.ledges = ledges;
        this.spikes = spikes;
        this.walls = walls;
        this.enemies = enemies;
        this.anchor = anchor;
        
    }
    
    /**
     * dx and dy are shifts to apply, not a new absolute position.
     */
    public abstract void reposition(short dx, short dy);
}
