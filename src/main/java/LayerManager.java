import java.util.Vector;

public final class LayerManager {
    
    /**
     * One list shared by all players.
     */
    private static final Vector layers = new Vector();
    
    public static void acquire(Layer layer, int count) {
        // A layer is listed once while its holds add up.
        layer.holds += count;
        if (!layers.contains(layer)) { layers.addElement(layer); }
    }
    
    /**
     * Drops the cached frame buffers of every listed layer that no one holds any more.
     */
    public static void releaseAll() {
        // Going backward keeps removeElementAt from skipping the next element.
        for (int i = layers.size(); --i >= 0;) {
            Layer layer = (Layer)layers.elementAt(i);
            // Also catches layers released more times than they were acquired.
            if (layer.holds <= 0) {
                for (int f = layer.getFrameCount(); --f >= 0;) { layer.getFrame(f).buffer = null; }
                layers.removeElementAt(i);
            }
        }
    }
}
