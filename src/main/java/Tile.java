/**
 * Puts an image at x, y relative to its layer's anchor.
 */
public final class Tile {
    
    Buffer image;
    int x, y;
    
    public Tile(Buffer image, int x, int y) {
        this.image = image;
        this.x = x;
        this.y = y;
    }
}
