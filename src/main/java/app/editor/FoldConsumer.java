package app.editor;

/**
 * Case handling support in value consumer.
 *
 * @param <T> type of inputs
 */
final class FoldConsumer<T> extends ValueConsumer<Maybe<T>> {
    private Mapper<T, Unit> onSuccess;
    private Mapper<Unit, Unit> onFailure;

    FoldConsumer(Mapper<T, Unit> onSuccess, Mapper<Unit, Unit> onFailure) {
        this.onSuccess = onSuccess;
        this.onFailure = onFailure;
    }

    /**
     * Dispatches to onSuccess for a present value, else onFailure.
     */
    final public void accept(Maybe<T> input) {
        input.consume(onSuccess, onFailure);
    }
}
