package unnamed;

/**
 * View of the screen's root container once the status bar colour is known. It keeps the colour
 * and count it was made with and lays out the items as Effect does.
 */
public final class StatusBarLayout extends Effect {

    private final int color;

    private final int n;

    public StatusBarLayout(int color, int n) {
        this.color = color;
        this.n = n;
    }
}
