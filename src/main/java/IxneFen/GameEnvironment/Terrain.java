/*
 * Groups a horizontal span from originX to endX with arrays of Rect2D and Projectile2D pieces and
 * one wall, keeping the given arrays by reference; subclasses supply draw.
 */
package IxneFen.GameEnvironment;

import IxneFen.GameEnvironment.GameObject2D.Projectile2D;
import IxneFen.GameEnvironment.GameObject2D.Rect2D;

public abstract class Terrain {
    
    public short originX;
    public short endX;       
    public Rect2D[] scenery;
    public Rect2D[] floors;
    public Rect2D[] blocks;
    public Projectile2D[] mechanisms;
    public Projectile2D[] triggers;
    public Rect2D wall;
    
    /**
     * The arguments run scenery, blocks, mechanisms, floors, triggers, unlike the field order, so
     * callers must pass them in this order.
     */
    public Terrain(short originX, short endX, Rect2D[] scenery, Rect2D[] blocks, Projectile2D[] mechanisms, Rect2D[] floors, Projectile2D[] triggers, Rect2D wall) {

        this.originX = originX;
        this.endX = endX;
        this.scenery = scenery;
        this.blocks = blocks;
        this.mechanisms = mechanisms;
        this.floors = floors;
        this.triggers = triggers;
        this.wall = wall;
        
    }
    
    public abstract void draw(short dx, short dy);
}
