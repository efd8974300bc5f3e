package unnamed;

/**
 * Waits delayMillis, then calls target.navigate(key) once on this thread. An interrupted sleep
 * still navigates, only sooner.
 */
public final class DelayedInvoker extends Thread {

    private final Navigator target;

    private final long delayMillis;

    private final String key;

    public DelayedInvoker(final Navigator target, final long delayMillis, final String key) {
        this.target = target;
        this.delayMillis = delayMillis;
        this.key = key;
    }

    public final void run() {
        try {
            Thread.sleep(delayMillis);
        } catch (Exception ignore) {
        }
        target.navigate(key);
    }

}
