package app.editor;

/**
 * A LockManager over a read-write lock: lock and unlock take the write lock, begin and end the
 * read lock.
 */
public abstract class LockOps implements LockManager {

    public abstract void lockRead();

    public abstract void unlockRead();

    public abstract void lockWrite();

    public abstract void unlockWrite();

    /**
     * These are final, so subclasses only supply the four read and write methods.
     */
    public final void lock() {
        lockWrite();
    }

    public final void unlock() {
        unlockWrite();
    }

    /**
     * Several readers may hold this at once, unlike lock.
     */
    public final void begin() {
        lockRead();
    }

    public final void end() {
        unlockRead();
    }
}
