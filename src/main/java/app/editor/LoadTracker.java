package app.editor;

/**
 * Tracks the time a load takes and enforces a timeout.
 */
public interface LoadTracker {
    /**
     * Start tracking when the code starts executing.
     *
     */
    void start();

    /**
     * Set the number of seconds to wait before the load is considered timed out.
     */
    void setMinTimeout(int i);

    /**
     * Check here whether the timeout occurred.
     */
    void checkpoint();

    /**
     * Checks the timeout like checkpoint, and also logs the elapsed time with the given message.
     */
    void markProgress(String msg);

    /**
     * Stops tracking without logging.
     */
    void stop();

    /**
     * Stops tracking, optionally logging the elapsed time.
     */
    void finish(boolean log);

    /**
     * Call thunk guarded by the timeout and execute onTimeout if it elapses.
     */
    <T> T runWithTimeoutAndFallback(ThunkAction onTimeout, Thunk<T> thunk);

    /**
     * Call thunk, with the object's default behaviour on timeout.
     */
    <T> T runWithTimeout(Thunk<T> thunk);
}
