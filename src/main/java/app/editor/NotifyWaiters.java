package app.editor;

/**
 * Side effect of loading - all waiting consumers get called and their list cleared.
 *
 * @param <T> type of loaded value
 */
final class NotifyWaiters<T> extends ThunkAction {
    private LoadableValueImpl<T> owner;

    NotifyWaiters(LoadableValueImpl<T> owner) {
        this.owner = owner;
    }

    /**
     * Called under the owner's lock; consumers must not block waiting on another thread that takes
     * it.
     */
    final public void run() {
        final Maybe<T> value = owner.value.get();
        for (ValueConsumer<Maybe<T>> consumer : owner.waiters) {
            consumer.apply(value);
        }
        // Cleared afterwards so each waiter runs once.
        owner.waiters.clear();
    }
}
