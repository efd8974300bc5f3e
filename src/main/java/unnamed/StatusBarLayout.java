package unnamed;

/**
 * View of the screen's root container once the status bar colour is known. It lays out the items
 * as Effect does.
 */
public final class StatusBarLayout extends Effect {

    public StatusBarLayout(int color, int n) {
    }
}
