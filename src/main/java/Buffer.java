public final class Buffer {
    
    int[] pixels;
    int scan;
    private final int rows;
    private int width, height;
    
    public Buffer(int width, int height) {
        // Storage is fixed here. scan and rows keep the allocated size whatever reset sets.
        pixels = new int[width * height];
        scan = this.width = width;
        rows = this.height = height;
    }
    
    public final int getWidth() { return width; }
    public final int getHeight() { return height; }
    
    public final void reset(int color, int width, int height) {
        // The whole array is filled, including pixels outside a reduced width or height.
        for (int i = pixels.length; --i >= 0;) { pixels[i] = color; }
        // A width or height of 0 restores the full size.
        if (width == 0 || height == 0) { width = scan; height = rows; }
        this.width = width;
        this.height = height;
    }
    
    /**
     * Copies the pixels of source that are not fully transparent, with its top left at x, y.
     */
    final void draw(Buffer source, int x, int y) {
        for (int j = source.height; --j >= 0;) {
            int row = y + j;
            // Rows and columns outside this buffer's current width and height are skipped.
            if (row < 0 || row >= height) { continue; }
            for (int i = source.width; --i >= 0;) {
                int column = x + i, pixel = source.pixels[j * source.scan + i];
                // Any nonzero alpha is copied as it is, without blending.
                if (column >= 0 && column < width && (pixel & 0xFF000000) != 0) {
                    pixels[row * scan + column] = pixel;
                }
            }
        }
    }
}
