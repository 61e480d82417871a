/*
 * Holds frames with their lengths in ticks, optional per-tick offset channels and a box given
 * relative to an anchor. The constructor links each frame back to this layer so the frame can use
 * its origin and buffer size. draw finds the frame that holds a tick and sends its tiles,
 * untinted, through the shared RenderState. holds is raised by LayerManager and lowered by
 * release.
 */
import javax.microedition.lcdui.Graphics;

public final class Layer {
    
    private final Frame[] frames;
    /**
     * The tick count of each frame, matched to frames by index.
     */
    private final int[] lengths;
    // For each channel (0 overlay, 1 x, 2 y), one value a tick; null when not animated.
    private final int[][] offsets;
    /**
     * offsetX and offsetY are the top left of the box relative to the anchor.
     */
    private final int offsetX, offsetY, width, height;
    private final boolean cacheable, reversed;
    // The holds counted by LayerManager.
    int holds;
    
    public Layer(Frame[] frames, int[] lengths, int[][] offsets, int offsetX, int offsetY,
            int width, int height, boolean cacheable, boolean reversed) {
        this.frames = frames;
        this.lengths = lengths;
        this.offsets = offsets;
        this.offsetX = offsetX;
        this.offsetY = offsetY;
        this.width = width;
        this.height = height;
        this.cacheable = cacheable;
        this.reversed = reversed;
        // A frame given to two layers keeps only the last one.
        for (int i = frames.length; --i >= 0;) { frames[i].layer = this; }
    }
    
    public final int getFrameCount() { return frames.length; }
    public final Frame getFrame(int index) { return frames[index]; }
    public final int getFrameLength(int index) { return lengths[index]; }
    
    public final int getFrameStart(int index) {
        int start = 0;
        // Sums the lengths before index: with lengths {1, 2}, frame 1 starts at tick 1 and frame 0
        // starts at 0.
        for (int i = index; --i >= 0;) { start += lengths[i]; }
        return start;
    }
    
    public final boolean isAnimated() { return offsets != null; }
    
    /**
     * Past its last value a looping layer wraps round and any other holds the last value.
     */
    public final int getOffset(int channel, int tick, boolean loop) {
        int[] values = offsets[channel];
        // With six values and tick 7, a looping layer gives value 1 and any other layer gives
        // value 5.
        return values[loop ? tick % values.length : Math.min(tick, values.length - 1)];
    }
    
    public final boolean isCacheable() { return cacheable; }
    public final boolean isReversed() { return reversed; }
    
    public final int getOffsetX() { return offsetX; }
    public final int getOffsetY() { return offsetY; }
    public final int getWidth() { return width; }
    public final int getHeight() { return height; }
    /**
     * The origin is the anchor's place in the buffer: an offset of -16 puts it at 16.
     */
    public final int getOriginX() { return -offsetX; }
    public final int getOriginY() { return -offsetY; }
    public final int getBufferWidth() { return width; }
    public final int getBufferHeight() { return height; }
    
    /**
     * Draws the tiles of the frame that holds tick, counted from the layer's start.
     */
    public final void draw(int x, int y, int tick) {
        int index = 0;
        // Takes off each frame's length while the tick stays at or past it. With lengths {1, 2},
        // tick 0 gives frame 0 and tick 1 gives frame 1. Ticks past the end stay on the last
        // frame.
        while (index < frames.length - 1 && (tick -= lengths[index]) >= 0) { index++; }
        Tile[] tiles = frames[index].getTiles();
        for (int i = 0; i < tiles.length; i++) {
            Tile tile = tiles[i];
            // Tiles are placed relative to x, y rather than the origin. The overlay 0xFF808080
            // leaves colours as they are. The shared state's graphics must already be set.
            Renderer.getState().drawBuffer(tile.image, x + tile.x, y + tile.y, 0xFF808080,
                    Graphics.TOP | Graphics.LEFT);
        }
    }
    
    /**
     * Only lowers the count; cached buffers go in LayerManager.releaseAll.
     */
    public final void release() { holds--; }
}
