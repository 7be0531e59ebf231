package app.editor;

/**
 * Asynchronous or delayed producer of values.
 */
public abstract class Source2<T> {
    abstract public void subscribe(Mapper<T, Unit> consumer);

    /**
     * The function runs each time a value is delivered, on whatever thread the source delivers on.
     */
    final public <U> Source2<U> map(final Mapper<T, U> function) {
        return new Source2<U>(){
            final public void subscribe(Mapper<U, Unit> consumer) {
                Source2.this.subscribe(Functions.compose(consumer, function));
            }
        };
    }
}
