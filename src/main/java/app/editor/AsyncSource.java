/*
 * Models a producer that hands values to a subscribed consumer at some later time; map wraps a
 * source so each value is transformed before delivery.
 */
package app.editor;

/**
 * Asynchronous or delayed producer of values.
 */
public abstract class AsyncSource<T> {
    abstract public void subscribe(Mapper<T, Unit> consumer);

    final public <U> AsyncSource<U> map(final Mapper<T, U> function) {
        return new AsyncSource<U>(){
            final public void subscribe(Mapper<U, Unit> consumer) {
                AsyncSource.this.subscribe(Functions.compose(consumer, function));
            }
        };
    }
}
