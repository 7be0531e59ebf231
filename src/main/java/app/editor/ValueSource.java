package app.editor;

/**
 * Producer that hands a fixed value to each subscriber.
 *
 * @param <T> type of handled values
 */
final class ValueSource<T> extends AsyncSource<T> {
    private T value;

    ValueSource(T value) {
        this.value = value;
    }

    /**
     * Calls back synchronously, on the subscribing thread, once per subscription.
     */
    final public void subscribe(Mapper<T, Unit> consumer) {
        consumer.apply(value);
    }
}
