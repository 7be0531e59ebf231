package app.editor;

/**
 * Marks the load as failed and notifies the waiting consumers.
 *
 * @param <T> type of loaded value
 */
final class LoadFailureHandler<T> extends ThunkAction {
    private ThunkAction onDone;
    private LoadableValueImpl<T> owner;

    LoadFailureHandler(LoadableValueImpl<T> owner, ThunkAction onDone) {
        this.owner = owner;
        this.onDone = onDone;
    }

    /**
     * The value is cleared so a FAILED state always reports empty.
     */
    final public void run() {
        synchronized (owner.state) {
            owner.state.set(LoadState.FAILED);
            owner.value.set(Maybe.<T>empty());
            onDone.run();
        }
    }
}
