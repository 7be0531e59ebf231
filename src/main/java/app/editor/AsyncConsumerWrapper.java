package app.editor;

/**
 * Generic wrapper adding asynchronous processing to value consumers.
 *
 * @param <T> type of inputs
 */
final class AsyncConsumerWrapper<T> extends ValueConsumer<T> {
    final ValueConsumer<T> consumer;

    AsyncConsumerWrapper(ValueConsumer<T> consumer) {
        this.consumer = consumer;
    }

    /**
     * Every value gets its own thread, so the order of deliveries is not kept.
     */
    final public void accept(T value) {
        BackgroundRunner.startThread(SafeExecution.guardAction(new ConsumerInvocation<T>(this, value)));
    }
}
