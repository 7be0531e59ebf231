package com.lorvoria.editlive.java2.editor;

import app.editor.LockManager;
import app.editor.Mapper;
import app.editor.Thunk;
import app.editor.ThrowingThunkMapper;

/**
 * Runs computations while a LockManager is locked, releasing it even if the computation throws.
 */
public final class LockGuard {
    private final LockManager owner;

    public LockGuard(LockManager owner) {
        this.owner = owner;
    }

    /**
     * Run the given computation with this lock guard's LockManager locked for the duration
     *
     * @param action    the action to run
     * @return          the result of running the computation
     */
    public final <T> T runLocked(Thunk<T> action) {
        // lock() is called before the try, so if it throws, unlock() is never called.
        owner.lock();
        try {
            return action.get();
        } finally {
            owner.unlock();
        }
    }

    /**
     * Run the given potentially-throwing computation with this lock guard's LockManager locked for the duration
     * @param action    the action to run
     * @throws C        if the potentially-throwing computation throws an exception of type C
     * @return          the result of running the computation
     */
    public final <T, C extends Throwable> T callLocked(ThrowingThunkMapper<T, C> action) throws C {
        owner.lock();
        try {
            return action.get();
        } finally {
            owner.unlock();
        }
    }

    /**
     * Run the given function between begin() and end() on this lock guard's LockManager, ensuring that
     * end() is called even if the function throws
     *
     * @param f         the function to run
     * @param a         the input to the function
     * @return          the result of running the function
     */
    public final <A, B> B applyLocked(Mapper<A, B> f, A a) {
        // This uses begin() and end() rather than lock() and unlock(); which pair a caller needs
        // depends on LockManager.
        owner.begin();
        try {
            return f.apply(a);
        } finally {
            owner.end();
        }
    }
}
