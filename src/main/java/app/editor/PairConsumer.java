package app.editor;

/**
 * Receives two values and acts on them. As a function it yields Unit.
 */
public abstract class PairConsumer<A, B> implements BiMapper<A, B, Unit> {

    public abstract void accept(A first, B second);

    /**
     * Final, so subclasses can add behaviour only through accept.
     */
    public final Unit apply(A first, B second) {
        accept(first, second);
        return Unit.INSTANCE;
    }
}
