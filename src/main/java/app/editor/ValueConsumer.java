package app.editor;

/**
 * Receives a value and acts on it. As a function it yields Unit.
 */
public abstract class ValueConsumer<T> extends ConsumerThunk<T> implements Mapper<T, Unit> {

    /**
     * Adapts accept for use as a Mapper; the result is always Unit.INSTANCE.
     */
    public final Unit apply(T value) {
        accept(value);
        return Unit.INSTANCE;
    }
}
