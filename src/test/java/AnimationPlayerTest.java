/*
 * Tests AnimationPlayer through what it shows: which frame's tiles are current, whether it has
 * finished, selection, duplication, release of cached buffers and painted pixels. The test layers
 * use one-pixel-high tiles. Screen, a Graphics subclass, keeps drawRGB output in an 8x8 array so
 * pixels can be checked by place. Frames are told apart by comparing tile arrays by identity.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Graphics;

import org.junit.Test;

public class AnimationPlayerTest {
    
    /**
     * One pixel high and width wide, every pixel filled with color.
     */
    private static Tile tile(int color, int width, int x, int y) {
        Buffer image = new Buffer(width, 1);
        image.reset(color, 0, 0);
        return new Tile(image, x, y);
    }
    
    /** Two frames, lasting 1 and 2 ticks, in a 4x3 layer whose anchor is at (1, 1). */
    private static Layer layer(int[][] offsets, boolean cacheable, boolean reversed) {
        Frame[] frames = { new Frame(new Tile[]{ tile(0xFFFF0000, 1, 0, 0) }),
                new Frame(new Tile[]{ tile(0xFFC000FF, 2, 1, 0), tile(0x80204060, 1, -1, 1) }) };
        // An offset of -1, -1 gives origin (1, 1), and the lengths total three ticks.
        return new Layer(frames, new int[]{ 1, 2 }, offsets, -1, -1, 4, 3, cacheable, reversed);
    }
    
    private static int frameOf(AnimationPlayer player) {
        // Any frame other than 0 counts as 1, which is enough for a two-frame layer.
        return player.getFrameTiles() == player.getSequence().getFrame(0).getTiles() ? 0 : 1;
    }
    
    /** Plays the player through the given updates and gives its frame and whether it finished. */
    private static String play(AnimationPlayer player, int[] deltas) {
        for (int i = 0; i < deltas.length; i++) { player.update(deltas[i]); }
        return frameOf(player) + (player.isFinished() ? " finished" : " playing");
    }
    
    @Test
    public void updateStepsByFrameLengthsAndFinishesOrLoopsByMode() {
        // 16 ticks in all, far past the layer's three.
        int[] pastEnd = { 5, 1, 1, 9 };
        // One update moves at most one frame: 5 ticks leave frame 0 for frame 1 only.
        assertEquals("1 playing", play(new AnimationPlayer(layer(null, true, false), false), new int[]{ 5, 1 }));
        // A non-looping player stops on its last frame and reports finished.
        assertEquals("1 finished", play(new AnimationPlayer(layer(null, true, false), false), pastEnd));
        // Looping: one tick reaches frame 1, and two more end it and wrap back to frame 0.
        assertEquals("0 playing", play(new AnimationPlayer(layer(null, true, false), true), new int[]{ 1, 2 }));
        // The one-argument constructor ends the same way as the non-looping player here.
        assertEquals("1 finished", play(new AnimationPlayer(layer(null, true, false)), pastEnd));
        assertEquals("0 playing", play(new AnimationPlayer(layer(null, true, true)), new int[]{ 1, 2 }));
    }
    
    @Test
    public void selectSwitchesSequenceFromItsFirstFrame() {
        Layer first = layer(null, true, false), second = layer(null, true, false);
        AnimationPlayer player = new AnimationPlayer(new Layer[]{ first, second }, true);
        // One tick puts the first layer on its frame 1, so the select below must start over.
        player.update(1);
        player.select(1, 1, true);
        assertEquals(1, player.getSequenceIndex());
        assertSame(second, player.getSequence());
        assertSame(second.getFrame(0).getTiles(), player.getFrameTiles());
        // The player was built looping, yet after this select the same 1, 2 ticks end finished on
        // frame 1.
        assertEquals("1 finished", play(player, new int[]{ 1, 2 }));
    }
    
    @Test
    public void duplicateKeepsSequencesAndMode() {
        Layer layer = layer(null, true, false);
        // The copy keeps the same layer object, not a copy of it.
        AnimationPlayer looping = new AnimationPlayer(layer, true).duplicate();
        assertSame(layer, looping.getSequence());
        assertEquals("0 playing", play(looping, new int[]{ 1, 2 }));
        assertEquals("1 finished", play(new AnimationPlayer(layer, false).duplicate(), new int[]{ 1, 2 }));
    }
    
    @Test
    public void releaseDropsCachedBuffersOfLayersNoOneHolds() {
        Layer shared = layer(null, true, false), own = layer(null, true, false);
        AnimationPlayer first = new AnimationPlayer(new Layer[]{ shared, own }, true);
        AnimationPlayer second = new AnimationPlayer(shared);
        // Both buffers are built and cached here, so identity later shows whether they were
        // dropped.
        Buffer sharedBuffer = shared.getFrame(0).getBuffer(), ownBuffer = own.getFrame(0).getBuffer();
        first.release();
        // The second player still holds shared, so its buffer stays; own is dropped and getBuffer
        // builds a new one.
        assertSame(sharedBuffer, shared.getFrame(0).getBuffer());
        assertNotSame(ownBuffer, own.getFrame(0).getBuffer());
        second.release();
        assertNotSame(sharedBuffer, shared.getFrame(0).getBuffer());
    }
    
    /** Keeps the pixels that drawRGB gets, on an 8x8 screen. */
    private static final class Screen extends Graphics {
        final int[] pixels = new int[64];
        
        public void drawRGB(int[] rgb, int offset, int scan, int x, int y, int width, int height,
                boolean alpha) {
            for (int j = height; --j >= 0;) {
                // The index is y * 8 + x with no clipping, so every draw in these tests must fit
                // in the 8x8 screen.
                for (int i = width; --i >= 0;) { pixels[(y + j) * 8 + x + i] = rgb[offset + j * scan + i]; }
            }
        }
    }
    
    @Test
    public void paintDrawsTheReachedFrameTileByTile() {
        AnimationPlayer player = new AnimationPlayer(layer(null, true, false), false);
        player.update(1);
        Screen screen = new Screen();
        // After one tick frame 1 shows. Its tile at (1, 0) lands on (4, 2) and (5, 2), and its
        // tile at (-1, 1) lands on (2, 3), so (3, 2) stays 0.
        player.paint(screen, 3, 2);
        assertEquals(0, screen.pixels[2 * 8 + 3]);
        assertEquals(0xFFC000FF, screen.pixels[2 * 8 + 5]);
        assertEquals(0x80204060, screen.pixels[3 * 8 + 2]);
    }
    
    @Test
    public void paintMovesTintsAndHidesByOffsetsThroughCachedAndPooledBuffers() {
        // At tick 0 the overlay alpha is zero. At tick 1 the tiles move by (1, 2) and take the
        // tint 0xC0FF4080.
        int[][] offsets = { { 0x00808080, 0xC0FF4080 }, { 0, 1 }, { 0, 2 } };
        // Runs once with a cacheable layer and once with one that is not.
        for (int cached = 0; cached < 2; cached++) {
            AnimationPlayer player = new AnimationPlayer(layer(offsets, cached == 0, false), false);
            Screen screen = new Screen();
            player.paint(screen, 3, 2);
            // With zero overlay alpha nothing is written, so the screen stays all zero.
            assertArrayEquals(new int[64], screen.pixels);
            player.update(1);
            player.paint(screen, 3, 2);
            // The anchor lands at (4, 4); each channel is worked as c * o / 0x80, at most 255.
            assertEquals(0xC0FF00FF, screen.pixels[4 * 8 + 6]);
            // The (-1, 1) tile lands at (3, 5). Alpha 0x80 * 0xC0 / 255 = 96 = 0x60, red 0x20 *
            // 0xFF / 0x80 = 63 = 0x3F, green 0x40 * 0x40 / 0x80 = 0x20, and blue stays 0x60.
            assertEquals(0x603F2060, screen.pixels[5 * 8 + 3]);
        }
    }
}
