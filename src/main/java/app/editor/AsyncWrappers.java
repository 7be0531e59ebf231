/*
 * Wraps actions and consumers so that each call starts a new minimum-priority background thread.
 * The work on that thread is guarded by SafeExecution, and the caller returns at once.
 */
package app.editor;

/**
 * Helpers to make asynchronous variant of possibly synchronous operations.
 */
public final class AsyncWrappers {

    public static ThunkAction runInBackground(final ThunkAction task) {
        return new ThunkAction() {
            final public void run() {
                BackgroundRunner.startThread(SafeExecution.guardAction(task));
            }
        };
    }

    public static <T> ValueConsumer<T> asyncConsumer(final ValueConsumer<T> consumer) {
        return new AsyncConsumerWrapper<T>(consumer);
    }
}
