/*
 * Decorates a SwingDispatcher so that every action and supplier passes through a SafeExecution
 * guard before being queued, run or awaited.
 */
package app.editor;

/**
 * Applies safety handling to all used operations.
 */
public final class DispatcherProxy implements Dispatcher {

    /**
     * Each proxy creates its own SwingDispatcher delegate.
     */
    private final Dispatcher delegate = new SwingDispatcher();

    final public void runLater(ThunkAction action) {
        delegate.runLater(SafeExecution.guardAction(action));
    }

    final public void runNowOrLater(ThunkAction action) {
        delegate.runNowOrLater(SafeExecution.guardAction(action));
    }

    final public <T> T awaitValue(Thunk<T> supplier) {
        return delegate.awaitValue(SafeExecution.guardSupplier(supplier));
    }
}
