package unnamed;

/**
 * Allows {@code commandAction(Command2, Screen)} calls to be executed in a separate thread.
 */
public final class AsyncCommandListener implements CommandHandler, Runnable {

    /** Translation target for all incoming calls */
    private final CommandHandler target;

    /** Waiting <code>Command2</code> instances */
    private final IdentityArrayList commandQueue;

    /** Waiting <code>Screen</code> instances */
    private final IdentityArrayList argumentQueue;

    /**
     * Constructs a new async wrapper around the provided target.
     *
     * @throws IllegalArgumentException if target is <code>null</code>
     */
    public AsyncCommandListener(CommandHandler target) {
        if (target == null) {
            throw new IllegalArgumentException();
        }
        this.target = target;
        this.commandQueue = new IdentityArrayList();
        this.argumentQueue = new IdentityArrayList();

        // Each instance starts its own worker thread, which never ends.
        final Thread thread = new Thread(this);
        thread.start();
    }

    // /////////////////////////////////////////////////////////////////
    // CommandHandler Interface
    // /////////////////////////////////////////////////////////////////

    /**
     * Forwards the function call to a {@code CommandHandler} specified at construction.
     */
    public void commandAction(Command2 command, Screen screen) {
        // Both queues change under one lock, so entries at the same index form a command-screen
        // pair.
        synchronized (this) {
            commandQueue.add(command);
            argumentQueue.add(screen);
            // Keep synchronized
            notify();
        }
    }

    // /////////////////////////////////////////////////////////////////
    // Runnable Interface
    // /////////////////////////////////////////////////////////////////

    public void run() {
        for (;;) {
            synchronized (this) {
                // A single check is enough: after any wakeup the while loop below tests the queue
                // again.
                if (commandQueue.size == 0) {
                    try {
                        // Keep synchronized
                        wait();
                    } catch (InterruptedException ex) {
                    }
                }
            }
            while (commandQueue.size > 0) {
                final Command2 command;
                final Screen screen;
                // Synchronize with commandAction as it may be
                // invoked from another thread
                synchronized (this) {
                    // Taking both heads under the lock keeps the command and its screen from the
                    // same pair.
                    command = (Command2) commandQueue.removeAt(0);
                    screen = (Screen) argumentQueue.removeAt(0);
                }
                try {
                    // Any Throwable from the target is swallowed so the worker thread keeps
                    // running.
                    target.commandAction(command, screen);
                }
                catch (Throwable throwable) {
                }
            }
        }
    }
}
