package app.editor;

/**
 * Entry point to running actions on a throwaway thread.
 */
public final class BackgroundRunner {

    /**
     * Each call makes a new thread at minimum priority; no pool limits their number.
     */
    public static void startThread(ThunkAction action) {
        Runnable utility = ActionListenerWrapper.toRunnable(action);
        final Thread thread = new Thread(utility);
        thread.setPriority(Thread.MIN_PRIORITY);
        thread.start();
    }
}
