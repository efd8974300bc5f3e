/*
 * Minimal displayable contract: shown state, current size and a size-change callback.
 */
package unnamed;

public interface Screen {
    public boolean isShown();

    public int getWidth();

    public int getHeight();
    
    public void sizeChanged(int w, int h);
}
