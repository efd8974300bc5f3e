package unnamed;

import java.util.Vector;

/**
 * The background worker: one daemon thread that runs queued requests (execute) and actions
 * (apply) one at a time, in the order they were queued. interrupt() ends it.
 */
public final class Dispatcher extends Thread {

    private static Dispatcher instance = null;

    /** Queued RequestHandler and Action objects, oldest first. */
    private final Vector queue = new Vector();

    private volatile boolean stopped = false;

    private Dispatcher() {
        setDaemon(true);
    }

    public static synchronized Dispatcher getInstance() {
        if (instance == null) {
            instance = new Dispatcher();
            instance.start();
        }
        return instance;
    }

    /**
     * Queues a request; the worker runs its execute().
     */
    public void dispatch(RequestHandler request) {
        enqueue(request);
    }

    /**
     * Queues an action; the worker runs its apply() after the jobs queued before it.
     */
    public void post(Action action) {
        enqueue(action);
    }

    private void enqueue(Object job) {
        synchronized (queue) {
            queue.addElement(job);
            queue.notify();
        }
    }

    /**
     * Ends the worker; a job already running finishes first, queued jobs are dropped.
     */
    public void interrupt() {
        // A job may swallow the interrupt (requests sleep after each call), so a flag ends the loop.
        stopped = true;
        super.interrupt();
    }

    public void run() {
        while (!stopped) {
            Object job;
            synchronized (queue) {
                while (queue.isEmpty()) {
                    try {
                        queue.wait();
                    } catch (InterruptedException e) {
                        return;
                    }
                }
                job = queue.elementAt(0);
                queue.removeElementAt(0);
            }
            try {
                if (job instanceof RequestHandler) {
                    ((RequestHandler) job).execute();
                } else {
                    ((Action) job).apply();
                }
            } catch (Throwable t) {
                // A failing job, or a listener throwing from it, must not stop the later ones.
            }
        }
    }
}
