import javax.microedition.lcdui.Graphics;

public final class RenderState {
    
    public Graphics graphics;
    public int originX, originY;
    
    public final void setOffset(int x, int y) {
        originX = x;
        originY = y;
    }
    
    /**
     * Draws the buffer at origin + (x, y), tinted by overlay: each colour channel c becomes
     * min(255, c * o / 0x80) and alpha a becomes a * overlay alpha / 255, so 0xFF808080 leaves it
     * as it is. Only the anchor TOP | LEFT is handled.
     */
    public final void drawBuffer(Buffer buffer, int x, int y, int overlay, int anchor) {
        int[] rgb = buffer.pixels;
        // Untinted buffers pass their own array with no copy.
        if (overlay != 0xFF808080) {
            // Covers only the used rows, with scan as the stride.
            rgb = new int[buffer.getHeight() * buffer.scan];
            for (int i = rgb.length; --i >= 0;) {
                // Alpha 0x80 with overlay alpha 0xC0 gives 0x80 * 0xC0 / 255 = 0x60.
                int pixel = buffer.pixels[i], tinted = (pixel >>> 24) * (overlay >>> 24) / 255 << 24;
                for (int s = 0; s < 24; s += 8) {
                    // Overlay channels above 0x80 brighten the colour. 0x20 * 0xFF / 0x80 = 0x3F,
                    // and 0xC0 * 0xFF / 0x80 is capped at 0xFF.
                    tinted |= Math.min(255, (pixel >> s & 0xFF) * (overlay >> s & 0xFF) / 0x80) << s;
                }
                rgb[i] = tinted;
            }
        }
        // The stride of scan skips the columns beyond the current width.
        graphics.drawRGB(rgb, 0, buffer.scan, originX + x, originY + y, buffer.getWidth(),
                buffer.getHeight(), true);
    }
}
