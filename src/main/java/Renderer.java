/**
 * Gives global access to one RenderState shared by all drawing.
 */
public final class Renderer {
    
    private static final RenderState state = new RenderState();
    
    public static RenderState getState() { return state; }
}
