package app.editor;

/**
 * A lock taken for changes (lock and unlock) and for reads (begin and end).
 */
public interface LockManager {

    /**
     * Pair each lock with unlock and each begin with end.
     */
    void lock();

    void unlock();

    void begin();

    void end();
}
