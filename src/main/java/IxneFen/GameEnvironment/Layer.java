/*
 * Stores an offset, flags starting at zero, and a shallow copy of a Terrain array, so later
 * changes to the caller's array do not reach this layer.
 */
package IxneFen.GameEnvironment;

public class Layer {
    
    public short offsetX;
    public short offsetY;
    public Terrain[] tiles;
    public byte flags;
    
    public Layer(short offsetX, short offsetY, Terrain[] tiles) {

        flags = 0;

        this.offsetX = offsetX;
        this.offsetY = offsetY;

        // Null input leaves tiles null.
        if (tiles != null) {
            this.tiles = new Terrain[tiles.length];
            System.arraycopy(tiles, 0, this.tiles, 0, tiles.length);
        }

    }
    
}
