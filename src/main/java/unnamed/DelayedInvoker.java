package unnamed;

/**
 * Waits delayMillis, then calls target.loadUrl(key) once on this thread. An interrupted sleep
 * still navigates, only sooner.
 */
public final class DelayedInvoker extends Thread {

    private final BrowserBase target;

    private final long delayMillis;

    private final String key;

    public DelayedInvoker(final BrowserBase target, final long delayMillis, final String key) {
        this.target = target;
        this.delayMillis = delayMillis;
        this.key = key;
    }

    public final void run() {
        try {
            Thread.sleep(delayMillis);
        } catch (Exception ignore) {
        }
        target.loadUrl(key);
    }

}
