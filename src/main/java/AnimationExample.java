/*
 * A MIDlet that shows a looping player of two layers at the centre of a white canvas. startApp
 * shows the canvas and starts a thread that moves the player on by one tick, repaints and waits
 * 100 ms. The thread stops once pauseApp or destroyApp clears running, and destroyApp also
 * releases the player.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

/**
 * Plays two sequences at the centre of the screen; any key selects the next one.
 */
public final class AnimationExample extends MIDlet implements Runnable {
    
    private final AnimationPlayer player = new AnimationPlayer(new Layer[]{ stepping(), tinted() }, true);
    /**
     * Volatile so that the drawing thread sees the flag cleared by the lifecycle callbacks.
     */
    private volatile boolean running;
    
    private final Canvas canvas = new Canvas() {
        protected void paint(Graphics g) {
            g.setColor(0xFFFFFF);
            // The whole canvas is filled before the player draws, so pixels from the last frame
            // never show through.
            g.fillRect(0, 0, getWidth(), getHeight());
            player.paint(g, getWidth() / 2, getHeight() / 2);
        }
        
        protected void keyPressed(int key) {
            // The modulo wraps the choice round: with two sequences, index 1 gives (1 + 1) % 2 =
            // 0.
            player.select((player.getSequenceIndex() + 1) % player.getSequenceCount(), -1, true);
        }
    };
    
    private static Tile tile(int color, int size, int x, int y) {
        Buffer image = new Buffer(size, size);
        // Width and height of 0 keep the full size, so every pixel takes the colour.
        image.reset(color, 0, 0);
        return new Tile(image, x, y);
    }
    
    /** Three frames whose square walks round a 32x32 layer. */
    private static Layer stepping() {
        Frame[] frames = { new Frame(new Tile[]{ tile(0xFFFF0000, 16, -16, -16) }),
                new Frame(new Tile[]{ tile(0xFF00A000, 16, 0, -16) }),
                new Frame(new Tile[]{ tile(0xFF0000FF, 16, 0, 0), tile(0xFF000000, 8, -16, 8) }) };
        // An offset of -16, -16 on a 32x32 box puts the anchor at the box centre, and 3 + 3 + 3 =
        // 9 ticks make a 0.9 s cycle at 100 ms a tick.
        return new Layer(frames, new int[]{ 3, 3, 3 }, null, -16, -16, 32, 32, true, false);
    }
    
    /** One tile over its whole layer, moved and tinted a tick at a time, hidden at the fifth. */
    private static Layer tinted() {
        // The rows are overlay, x and y, with six values for the six ticks of the single frame.
        // Overlay 0xFFFF8080 turns the grey 0x60 red channel into min(255, 0x60 * 0xFF / 0x80) =
        // 191.
        int[][] offsets = { { 0xFF808080, 0xFFFF8080, 0xFF80FF80, 0xFF8080FF, 0x00808080, 0xFFFFFF80 },
                { 0, 8, 16, 8, 0, -8 }, { 0, -8, 0, 8, 0, 0 } };
        Frame[] frames = { new Frame(new Tile[]{ tile(0xFF606060, 32, -16, -16) }) };
        return new Layer(frames, new int[]{ 6 }, offsets, -16, -16, 32, 32, false, false);
    }
    
    protected void startApp() {
        Display.getDisplay(this).setCurrent(canvas);
        running = true;
        // Each startApp starts a new thread, and the old loop ends at its next check of running.
        new Thread(this).start();
    }
    
    public void run() {
        while (running) {
            player.update(1);
            canvas.repaint();
            // Waits until paint has run, so updates and paints take turns.
            canvas.serviceRepaints();
            // An interrupt ends this loop without clearing running.
            try { Thread.sleep(100); } catch (InterruptedException e) { return; }
        }
    }
    
    protected void pauseApp() { running = false; }
    
    protected void destroyApp(boolean unconditional) {
        running = false;
        player.release();
    }
}
