package app.editor;

/**
 * Receives a value and acts on it, and may throw X. As a function it yields Unit.
 */
public abstract class ThrowingConsumer<T, X extends Throwable> implements ThrowingFunction<T, Unit, X> {

    public abstract void accept(T value) throws X;

    public final Unit apply(T value) throws X {
        // If accept throws, the exception passes through and no Unit is returned.
        accept(value);
        return Unit.INSTANCE;
    }
}
