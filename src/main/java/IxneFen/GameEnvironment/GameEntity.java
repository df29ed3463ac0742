/*
 * Serves as the base for positioned game objects, keeping a screen position, a size and a world
 * position whose right and bottom edges are cached and recomputed by both the constructor and
 * setPosition. Static helpers test overlap of half-open intervals; boxesOverlap joins an X test
 * and a Y test, and the body and rect helpers feed it fields of Body2D or Rect2D. Body2D reads the
 * shared frameCounter when an action changes.
 */
package IxneFen.GameEnvironment;

import IxneFen.GameEnvironment.GameObject2D.Body2D;
import IxneFen.GameEnvironment.GameObject2D.Rect2D;

public abstract class GameEntity {
    
    protected short screenX;
    protected short screenY; 
    protected short width;
    protected short height;
    public static int frameCounter = 0;
    
    protected short posX;
    protected short posY;
    protected short right;
    protected short bottom;
    public Layer[] layers;
    protected Terrain room;
    protected byte layerIndex;

    public GameEntity(short screenX, short screenY, short posX, short posY, short width, short height) {
        layerIndex = 0;
        this.screenX = screenX;
        this.screenY = screenY;
        this.width = width;
        this.height = height;
        this.posX = posX;
        this.posY = posY;
        // The cached edges must track posX and posY, and the short cast wraps on overflow: posX
        // 32000 with width 1000 gives right -32536.
        right = (short) (posX + width);
        bottom = (short) (posY + height);
    }
    
    public short getPosX() {
        return posX;
    }
    
    public short getPosY() {
        return posY;
    }
    
    public void setPosition(short posX, short posY) {
        this.posX = posX;
        this.posY = posY;
        right = (short) (posX + width);
        bottom = (short) (posY + height);
    }
    
    /**
     * Intervals are half-open, so touching ends do not count: [0,10) and [10,20) return false
     * because aEnd 10 <= bStart 10.
     */
    public static boolean intervalsOverlap(short aStart, short aEnd, short bStart, short bEnd) {
        if (aEnd <= bStart) {
            return false;
        }

        if (aStart >= bEnd) {
            return false;
        }

        return true;
    }
    
    public static boolean rangesOverlap(short aStart, short aEnd, short bStart, short bEnd) {
        
        if (aEnd <= bStart) {
            return false;
        }

        if (aStart >= bEnd) {
            return false;
        }

        return true;
    }
    
    /**
     * Both axes must overlap; a miss on X returns before Y is tested.
     */
    public static boolean boxesOverlap(short aMinX, short aMinY, short aMaxX, short aMaxY, short bMinX, short bMinY, short bMaxX, short bMaxY) {
        
        if (!intervalsOverlap(aMinX, aMaxX, bMinX, bMaxX)) {
            return false;
        }

        if (!rangesOverlap(aMinY, aMaxY, bMinY, bMaxY)) {
            return false;
        }

        return true;
    }
    
    public static boolean bodyOverlaps(Body2D rect, short minX, short minY, short maxX, short maxY) {
        // Passes rightX and bottomY as the far edges, so they are treated as absolute coordinates
        // rather than sizes.
        return boxesOverlap(rect.posX, rect.posY, rect.rightX, rect.bottomY, minX, minY, maxX, maxY);
    }
    
    public static boolean overlapsVertically(Rect2D rect, short rangeMin, short rangeMax) {
        return intervalsOverlap(rect.top, rect.bottom, rangeMin, rangeMax);
    }
    
    public static boolean overlapsHorizontally(Rect2D rect, short rangeMin, short rangeMax) {
        return rangesOverlap(rect.left, rect.right, rangeMin, rangeMax);
    }
    
}
