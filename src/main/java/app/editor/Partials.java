package app.editor;

/**
 * Binds the arguments of consumers, so they can run later as actions.
 */
public final class Partials {

    /**
     * Holds static helpers only.
     */
    private Partials() {}

    /** An action that gives the value to the consumer. */
    public static <T> ThunkAction bindConsumerThunk(final ConsumerThunk<T> consumer, final T value) {
        // The value is captured when this method is called, and every run passes that same object.
        // Later changes made inside it are seen.
        return new ThunkAction() {
            public final void run() {
                consumer.accept(value);
            }
        };
    }

    /** A consumer that gives the fixed first value and its own value to the consumer. */
    public static <A, B> ValueConsumer<B> bindConsumerThunk(final BiValueConsumer<A, B> consumer, final A first) {
        // Each call of the returned consumer passes the same first value together with its own
        // argument.
        return new ValueConsumer<B>() {
            public final void accept(B second) {
                consumer.accept(first, second);
            }
        };
    }

    /** An action that gives the value to the consumer function. */
    public static <T> ThunkAction bindConsumer(final Mapper<T, Unit> consumer, final T value) {
        // The function's result is dropped, and only its effect is kept.
        return new ThunkAction() {
            public final void run() {
                consumer.apply(value);
            }
        };
    }

    /** An action that gives both values to the consumer. */
    public static <A, B> ThunkAction bindThunk(final BiValueConsumer<A, B> consumer, final A first, final B second) {
        // Both values are fixed now, and every run passes the same pair.
        return new ThunkAction() {
            public final void run() {
                consumer.accept(first, second);
            }
        };
    }

    /** Gives the value to the consumer now. */
    public static <T> void apply(ConsumerThunk<T> consumer, T value) {
        consumer.accept(value);
    }
}
