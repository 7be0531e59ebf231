/*
 * Wraps an AsyncSource of Maybe values so that a failible result can be mapped and later split
 * into separate success and failure callbacks.
 */
package app.editor;

/**
 * Result of (possibly asynchronous) failible operation.
 *
 * @param <T> type of the result
 */
public final class Outcome<T> {
    private final AsyncSource<Maybe<T>> source;

    private Outcome(AsyncSource<Maybe<T>> source) {
        this.source = source;
    }

    public static <T> Outcome<T> of(AsyncSource<Maybe<T>> source) {
        return new Outcome<T>(source);
    }

    public static <T> Outcome<T> empty() {
        final Maybe<T> value = Maybe.empty();
        return of(new ValueSource<Maybe<T>>(value));
    }

    /**
     * MapFunction applies the function inside each delivered Maybe, rather than to the Maybe
     * itself.
     */
    final public <U> Outcome<U> map(Mapper<T, U> function) {
        return new Outcome<U>(source.map(new MapFunction<T, U>(function)));
    }

    /**
     * FoldConsumer passes each delivered Maybe to its consume method along with both callbacks.
     */
    final public void subscribe(Mapper<T, Unit> onSuccess, Mapper<Unit, Unit> onFailure) {
        final FoldConsumer<T> consumer = new FoldConsumer<T>(onSuccess, onFailure);
        source.subscribe(consumer);
    }
}
