package app.editor;

/**
 * Stores the loaded value and notifies the waiting consumers.
 *
 * @param <T> type of loaded value
 */
final class LoadSuccessHandler<T> extends ValueConsumer<T> {
    private ThunkAction onDone;
    private LoadableValueImpl<T> owner;

    LoadSuccessHandler(LoadableValueImpl<T> owner, ThunkAction onDone) {
        this.owner = owner;
        this.onDone = onDone;
    }

    /**
     * Value is stored before the state turns LOADED so readers never see LOADED with an empty
     * value.
     */
    final public void accept(T t) {
        synchronized (owner.state) {
            owner.value.set(Maybe.some(t));
            owner.state.set(LoadState.LOADED);
            onDone.run();
        }
    }
}
