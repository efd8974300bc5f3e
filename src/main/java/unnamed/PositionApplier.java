package unnamed;

/**
 * Action that moves the browser back by the given number of steps.
 */
public final class PositionApplier implements Action {
    private int slot = 1;
    private final PageTagHandler handler;

    public PositionApplier(PageTagHandler pageTagHandler, int step) {
        handler = pageTagHandler;
        slot = step;
    }

    public void apply() {
        BrowserScreen bs = (BrowserScreen) PageTagHandler.getBrowser(handler);
        bs.goBackSteps(slot);
    }
}
