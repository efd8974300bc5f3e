/*
 * Action that, when applied, moves the browser of the given page tag handler back by the stored
 * number of steps.
 */
package unnamed;

public final class GoBackAction implements Action {
    private int steps = 1;
    private final PageTagHandler handler;

    public GoBackAction(PageTagHandler pageTagHandler, int steps) {
        handler = pageTagHandler;
        this.steps = steps;
    }

    public void apply() {
        BrowserScreen bs = (BrowserScreen) PageTagHandler.getBrowser(handler);
        bs.goBackSteps(steps);
    }
}
