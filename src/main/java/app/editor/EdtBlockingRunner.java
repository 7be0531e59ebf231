/*
 * Runs a supplier on the Swing event thread and blocks the caller until a result is recorded.
 * Failures come back to the caller wrapped in a RuntimeException.
 */
package app.editor;

import javax.swing.SwingUtilities;

/**
 * Support for blocking EDT operation.
 */
public final class EdtBlockingRunner {

    public static <T> T runOnEdtAndWait(Thunk<T> supplier) {
        final BlockingTask<T> blocking = new BlockingTask<>(supplier);
        // The task is queued with invokeLater rather than invokeAndWait; the caller waits on the
        // result holder instead.
        SwingUtilities.invokeLater(blocking);
        final Maybe<T> result = blocking.result.get();
        if (result.isEmpty()) {
            throw new RuntimeException(blocking.failure.get().getOrDie());
        }
        return result.orValue(null);
    }

    final static class BlockingTask<T> implements Runnable {
        public final ValueHolder<T> result = new ValueHolder<T>();
        public final ValueHolder<Throwable> failure = new ValueHolder<Throwable>();
        private final Thunk<T> action;

        public BlockingTask(Thunk<T> action) {
            this.action = action;
        }

        final public void run() {
            // Any Throwable, Errors included, is caught so that the waiting caller gets an empty
            // result. The throwable is then handed to ExceptionUtil.rethrowFatal on the event
            // thread.
            try {
                result.set(Maybe.some(action.get()));
            } catch (Throwable e) {
                result.set(Maybe.<T>empty());
                failure.set(Maybe.some(e));
                ExceptionUtil.rethrowFatal(e);
            }
        }
    }
}
