package app.editor;

/**
 * Receives a value and acts on it through apply; as a ConsumerThunk, accept passes the value on to
 * apply.
 */
public abstract class Action<T> extends ConsumerThunk<T> {

    public abstract void apply(T value);

    /**
     * Final, so subclasses put their behaviour in apply and never here.
     */
    public final void accept(T value) {
        apply(value);
    }
}
