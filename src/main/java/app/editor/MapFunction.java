package app.editor;

/**
 * Applies a function to the content of a Maybe.
 *
 * @param <T> type of inputs
 * @param <U> type of outputs
 */
final class MapFunction<T, U> implements Mapper<Maybe<T>, Maybe<U>> {
    private Mapper<T, U> function;

    MapFunction(Mapper<T, U> function) {
        this.function = function;
    }

    /**
     * An empty input stays empty and function is not called.
     */
    final public Maybe<U> apply(Maybe<T> input) {
        return input.map(function);
    }
}
