package app.editor;

/**
 * Factories for simple asynchronous value producers.
 */
public final class Sources {

    /**
     * Subscribers are never called; a LoadableValue built on it stays LOADING.
     */
    public static <T> AsyncSource<T> never() {
        return new AsyncSource<T>() {
            final public void subscribe(Mapper<T, Unit> consumer) {
                // never call back
            }};
    }
}
