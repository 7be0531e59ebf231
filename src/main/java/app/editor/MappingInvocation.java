package app.editor;

/**
 * Applies the mapping and hands the result to the consumer.
 *
 * @param <In> type of input
 * @param <Out> type of output
 */
final class MappingInvocation<In, Out> extends ThunkAction {
    private Mapper<Out, Unit> consumer;

    private MappingSource<In, Out> owner;

    MappingInvocation(MappingSource<In, Out> owner, Mapper<Out, Unit> consumer) {
        this.owner = owner;
        this.consumer = consumer;
    }

    /**
     * An exception from function skips the consumer.
     */
    final public void run() {
        consumer.apply(owner.function.apply(owner.value));
    }
}
