package app.editor;

/**
 * Asynchronous application task.
 *
 * @param <T> type of inputs
 */
final class ConsumerInvocation<T> extends ThunkAction {
    private Object value;

    private AsyncConsumerWrapper<T> owner;

    ConsumerInvocation(AsyncConsumerWrapper<T> owner, Object value) {
        this.owner = owner;
        this.value = value;
    }

    /**
     * The value was stored as Object; this cast is unchecked.
     */
    final public void run() {
        owner.consumer.accept((T) value);
    }
}
