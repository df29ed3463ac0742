package IxneFen.GameEnvironment.GameObject2D;

/**
 * Only public fields: every user reads and writes the four edges and the state byte directly.
 */
public class Rect2D {

    public byte state;
    public short left;
    public short top;
    public short right;
    public short bottom;

    /**
     * The four edges are absolute coordinates, not a size.
     */
    public Rect2D(byte state, short left, short top, short right, short bottom) {
        this.state = state;
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
    }
}
