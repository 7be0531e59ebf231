package app.editor;

/**
 * Receives a value and acts on it. As a function it yields Unit.
 */
public abstract class Effect<T> implements Mapper<T, Unit> {

    public abstract void accept(T value);

    public final Unit apply(T value) {
        accept(value);
        return Unit.INSTANCE;
    }
}
