/*
 * Abstracts how actions are queued, run immediately, or awaited for a value.
 */
package app.editor;

/**
 * Abstracted dispatching.
 */
public interface Dispatcher {

    void runLater(ThunkAction action);

    void runNowOrLater(ThunkAction action);

    <T> T awaitValue(Thunk<T> supplier);
}
