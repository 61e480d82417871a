public final class Frame {
    
    private final Tile[] tiles;
    Layer layer;
    // Cached by getBuffer until LayerManager.releaseAll drops it.
    Buffer buffer;
    
    public Frame(Tile[] tiles) { this.tiles = tiles; }
    
    public final Tile[] getTiles() { return tiles; }
    public final Tile getTile(int index) { return tiles[index]; }
    
    public final Buffer getBuffer() {
        if (buffer == null) {
            // This needs layer to be set, which the Layer constructor does for each of its frames.
            buffer = new Buffer(layer.getBufferWidth(), layer.getBufferHeight());
            draw(buffer);
        }
        return buffer;
    }
    
    /**
     * Draws the tiles in order, with the layer's anchor at its origin in target.
     */
    final void draw(Buffer target) {
        for (int i = 0; i < tiles.length; i++) {
            Tile tile = tiles[i];
            // The origin is the negated layer offset. With offset (-1, -1), a tile at (1, 0) lands
            // at column 2, row 1.
            target.draw(tile.image, layer.getOriginX() + tile.x, layer.getOriginY() + tile.y);
        }
    }
}
