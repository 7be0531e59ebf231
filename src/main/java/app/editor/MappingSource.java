package app.editor;

/**
 * A producer of delayed value.
 *
 * @param <In> type of input
 * @param <Out> type of output
 */
final class MappingSource<In, Out> extends AsyncSource<Out> {
    final Mapper<In, Out> function;
    final In value;

    MappingSource(Mapper<In, Out> function, In value) {
        this.function = function;
        this.value = value;
    }

    /**
     * Returns at once; the consumer runs on the new thread.
     */
    final public void subscribe(Mapper<Out, Unit> consumer) {
        BackgroundRunner.startThread(new MappingInvocation<In, Out>(this, consumer));
    }
}
