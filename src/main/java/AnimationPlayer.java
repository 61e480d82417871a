/*
 * Plays a frame animation taken from one of several Layer sequences, keeping time in fixed point
 * and painting the current frame. update scales a delta, adds it to elapsed, and steps frameIndex
 * across frame lengths, then wraps or stops according to repeats. paint draws plain frames
 * directly. Tinted frames go through a buffer, which is either the frame's own cached buffer or
 * one borrowed from a static pool that every player shares. A constructor that calls init must
 * have run before any other method, because current and sequences start out null.
 */
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class AnimationPlayer {
    
    // COMMON VARIABLES:
    
    private Layer[] sequences;
    private Layer current;
    /**
     * frameIndex indexes the frames of current. elapsed is the time spent inside that frame, in
     * fixed point with shift fractional bits.
     */
    private int frameIndex, elapsed;
    
    private boolean resetOnFrame;
    /**
     * mode -1 loops forever and a positive mode plays that many times. INFINITE lets setFrameIndex
     * choose from isReversed. repeats counts the plays left; -1 never reaches zero because update
     * only decrements positive values.
     */
    private int mode, repeats;
    
    
    // RENDERING VARIABLES:
    
    private static boolean useCache = true;
    /**
     * Both pools are shared by every instance and are created lazily by the first uncached paint.
     */
    private static Vector activeBuffers, freeBuffers;
    
    
    // TIMING VARIABLES:
    
    // elapsed time is kept in fixed point with 'shift' fractional bits
    private static int shift = 10, unit = 1 << shift;
    /**
     * scale equal to unit is speed 1.0, so a delta of 3 becomes 3072, which is three frame-length
     * units. loops counts wraparounds since the last setFrameIndex.
     */
    private int scale = unit, loops;
    
    
    // CONSTANTS:
    
    private static final int INFINITE = -2;
    
    
    // CONSTRUCTORS:
    
    private AnimationPlayer(Layer[] sequences) { init(sequences, INFINITE); }
    public AnimationPlayer(Layer layer) { this(new Layer[]{ layer }); }
    
    public AnimationPlayer(Layer[] sequences, boolean loop) { init(sequences, loop ? -1 : 1); }
    public AnimationPlayer(Layer layer, boolean loop) { this(new Layer[]{ layer }, loop); }
    
    /**
     * current stays null, so getFrameCount, update or paint on this instance would throw
     * NullPointerException.
     */
    public AnimationPlayer() {}
    
    public final AnimationPlayer duplicate() {
       // The copy shares the same Layer array, and its init acquires each layer once more.
       if (mode == INFINITE) { return new AnimationPlayer(sequences); }
       else { return new AnimationPlayer(sequences, mode == -1); }
    }
    
    private void init(Layer[] sequences, int mode) {
        if (this.sequences != null) { release(); }
        this.sequences = sequences;
        for (int i = sequences.length; --i >= 0;) {
            LayerManager.acquire(sequences[i], 1);
        }
        select(0, mode, true);
    }
    
    
    // PUBLIC METHODS:
    
    public final int getFrameCount() { return current.getFrameCount(); }
    /**
     * Adds the whole units of elapsed to the frame's start. With elapsed 2048 and shift 10, that
     * is start + 2.
     */
    private int currentFrame() { return current.getFrameStart(frameIndex) + (elapsed >> shift); }
    
    public final Layer getSequence() { return current; }
    public final Tile[] getFrameTiles() { return current.getFrame(frameIndex).getTiles(); }
    public final Tile getFrame(int index) { return current.getFrame(frameIndex).getTile(index); }
    
    public final void update(int delta) {
        if (delta > 0) {
            // If a positive delta scales to zero while scale is positive, it is forced to one unit
            // so the call still makes progress. A non-positive delta is added unscaled.
            if ((delta *= scale) == 0 && scale > 0) { delta = 1; }
        }
        
        int count = current.getFrameCount();
        int duration = current.getFrameLength(frameIndex);
        int limit = duration << shift;
        
        elapsed += delta;
        
        // One call can cross several frames. With duration 2, an elapsed of 5 units loses 2 units
        // here and keeps going while the next frame fits.
        while ((elapsed >> shift) >= duration) {
            elapsed -= limit;
            // Leftover time is dropped here, so each frame starts at zero and one call advances at
            // most one nonzero-length frame.
            if (resetOnFrame) { elapsed = 0; }
            frameIndex++;
            if (frameIndex >= count) {
                if (repeats > 0) { repeats--; }
                if (repeats != 0) {
                    frameIndex = 0;
                    loops++;
                } 
                else {
                    // Holds on the last frame with elapsed just below its end, so currentFrame
                    // stays inside it and isFinished reports true.
                    frameIndex = count - 1;
                    elapsed = limit - 1;
                    return;
                }
            }
            duration = current.getFrameLength(frameIndex);
            limit = duration << shift;
        }
    }
    
    public final void paint(Graphics g, int x, int y) {
        final RenderState r = Renderer.getState();
        r.graphics = g;
        
        // 0xFF808080 means no tint. An overlay with zero alpha skips drawing entirely.
        int overlay = 0xFF808080;
        int index = currentFrame();
        Layer sequence = current;
        
        if (sequence.isAnimated()) {
            x += sequence.getOffset(1, index, isLooping());
            y += sequence.getOffset(2, index, isLooping());
            overlay = sequence.getOffset(0, index, isLooping());
        }
        
        if ((overlay & 0xFF000000) == 0) { return; }
        
        Frame frame = sequence.getFrame(frameIndex);
        int drawX = sequence.getOriginX(), drawY = sequence.getOriginY();
        boolean plain = overlay == 0xFF808080;

        if (plain) { sequence.draw(x, y, index); }
        else {
            Buffer buffer;
            boolean cached = useCache && sequence.isCacheable();
            int bw = sequence.getBufferWidth();
            int bh = sequence.getBufferHeight();
            if (!cached) {
                if (activeBuffers == null) {
                    activeBuffers = new Vector();
                    freeBuffers = new Vector();
                }
                
                // borrow a pooled buffer that is large enough, or allocate one with some headroom
                boolean found = false;
                Buffer free = null;
                for (int i = freeBuffers.size(); --i >= 0;) {
                    free = (Buffer)freeBuffers.elementAt(i);
                    // Every buffer examined is reset, including ones that turn out too small.
                    free.reset(0, 0, 0);
                    if (bw <= free.getWidth() && bh <= free.getHeight()) {
                        freeBuffers.removeElementAt(i);
                        found = true;
                        break;
                    }
                }
                
                if (!found) {
                    // Allocates 20% headroom, so a 50x30 frame gets a 60x36 buffer.
                    free = new Buffer(bw * 12 / 10, bh * 12 / 10);
                }
                
                // A larger pooled buffer is reset to the exact frame size before use.
                if (bw != free.getWidth() || bh != free.getHeight()) {
                    free.reset(0, bw, bh);
                }

                activeBuffers.addElement(free);
                buffer = free;
                frame.draw(buffer);
            }
            else { buffer = frame.getBuffer(); }
            
            int ox = r.originX, oy = r.originY;
            
            // The renderer origin is moved to x,y for the draw and then restored.
            r.setOffset(x, y);
            r.drawBuffer(buffer, -drawX, -drawY, overlay, Graphics.TOP | Graphics.LEFT);
            r.setOffset(ox, oy);
            
            if (!cached) {
                activeBuffers.removeElement(buffer);
                freeBuffers.addElement(buffer);
            }
        }
    }
    
    public final void select(int sequence, int mode, boolean reset) {
        current = sequences[sequence];
        this.mode = mode;
        resetOnFrame = reset;
        setFrameIndex(0);
    }
    
    public final int getSequenceIndex() { 
        // The loop has no bound. If current is not in sequences, it ends with an array index
        // exception.
        for (int i = 0;;i++) {
            if (current == sequences[i]) {
                return i;
            }
        }
    }
    
    public final int getSequenceCount() { return sequences.length; }
    
    public final void setFrameIndex(int index) {
        frameIndex = index;
        loops = 0;
        // In INFINITE mode a reversed layer loops forever and any other layer plays once.
        if (mode == INFINITE) { 
            if (current.isReversed()) { repeats = -1; }
            else { repeats = 1; }
        }
        else { repeats = mode; }
        elapsed = 0;
    }
    
    public final boolean isFinished() { return repeats == 0; }
    
    public final int getOffsetX() { return current.getOffsetX(); }
    public final int getOffsetY() { return current.getOffsetY(); }
    public final int getWidth() { return current.getWidth(); }
    public final int getHeight() { return current.getHeight(); }
    
    public final void release() {
        if (sequences != null) {
            for (int i = sequences.length; --i >= 0;) {
                // Each layer is released before the LayerManager-wide release. Setting sequences
                // to null makes a second call do nothing.
                sequences[i].release();
            }
            LayerManager.releaseAll();
            sequences = null;
        }
    }
    
    /**
     * True when playback is unbounded or more than one play remains.
     */
    private boolean isLooping() { return repeats == -1 || repeats > 1; }
}
