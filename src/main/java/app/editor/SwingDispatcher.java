/*
 * Dispatches directly to Swing. runLater always queues the action on the event thread, while
 * runNowOrLater and awaitValue run inline when already on that thread.
 */
package app.editor;

import javax.swing.SwingUtilities;

/**
 * AWT based dispatcher.
 */
public final class SwingDispatcher implements Dispatcher {

    final public void runLater(ThunkAction action) {
        SwingUtilities.invokeLater(ActionListenerWrapper.toRunnable(action));
    }

    final public void runNowOrLater(ThunkAction action) {
        if (SwingUtilities.isEventDispatchThread()) {
            action.run();
        } else {
            SwingUtilities.invokeLater(ActionListenerWrapper.toRunnable(action));
        }
    }

    final public <T> T awaitValue(Thunk<T> thunk) {
        if (SwingUtilities.isEventDispatchThread()) {
            return thunk.get();
        }
        // Off the event thread, the caller blocks in EdtBlockingRunner until the value is ready.
        return EdtBlockingRunner.runOnEdtAndWait(thunk);
    }
}
