/*
 * Static facade that routes actions, consumer deliveries and value computations to the Swing event
 * thread through one shared DispatcherProxy. The proxy guards each task before handing it to
 * SwingDispatcher. runLater-style methods queue work and return at once, while awaitValue-style
 * methods block the caller until the event thread produces a result. The wrap methods turn an
 * action, consumer or supplier into one whose calls are forwarded in these ways.
 */
package app.editor;

/**
 * Wrappers hiding raw EDT operations.
 */
public final class Dispatch {

    private final static Dispatcher dispatcher = new DispatcherProxy();

    public static void runLater(ThunkAction task) {
        dispatcher.runLater(task);
    }

    /**
     * The value is bound now, so the consumer receives this exact value later on the event thread.
     */
    public static <T> void deliver(ValueConsumer<T> consumer, T value) {
        dispatcher.runLater(Partials.bindConsumerThunk(consumer, value));
    }

    public static <T, U> void deliverPair(BiValueConsumer<T, U> consumer, T first, U second) {
        dispatcher.runLater(Partials.bindThunk(consumer, first, second));
    }

    public static ThunkAction wrapRunnable(final ThunkAction task) {
        return new ThunkAction() {
            final public void run() {
                runLater(task);
            }
        };
    }

    public static <T> ValueConsumer<T> wrapConsumer(final ValueConsumer<T> consumer) {
        return new ValueConsumer<T>() {
            final public void accept(T value) {
                deliver(consumer, value);
            }
        };
    }

    public static <T, U> BiValueConsumer<T, U> wrapBiConsumer(final BiValueConsumer<T, U> consumer) {
        return new BiValueConsumer<T, U>() {
            final public void accept(T first, U second) {
                deliverPair(consumer, first, second);
            }
        };
    }

    /**
     * Blocks the calling thread until the thunk has run on the event thread; when called on that
     * thread, it runs inline.
     */
    public static <T> T awaitValue(Thunk<T> thunk) {
        return dispatcher.awaitValue(thunk);
    }

    public static <T> Thunk<T> wrapSupplier(final Thunk<T> thunk) {
        return new Thunk<T>() {
            final public T get() {
                return awaitValue(thunk);
            }
        };
    }

    /**
     * Unlike wrapConsumer, accept does not return until the consumer has finished on the event
     * thread.
     */
    public static <T> ValueConsumer<T> wrapConsumerRun(final ValueConsumer<T> consumer) {
        return new ValueConsumer<T>() {
            final public void accept(T value) {
                awaitValue(Partials.bindConsumerThunk(consumer, value));
            }
        };
    }

    /**
     * Runs synchronously when already on the event thread and queues the action otherwise.
     */
    public static void runNowOrLater(ThunkAction action) {
        dispatcher.runNowOrLater(action);
    }
}
