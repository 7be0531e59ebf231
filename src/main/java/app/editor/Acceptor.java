package app.editor;

/**
 * A consumer that can stand where a Mapper to Unit is expected, such as a ValueNotifier listener.
 */
public abstract class Acceptor<T> extends ValueConsumer<T> implements Mapper<T, Unit> {

    public final Unit apply(T input) {
        accept(input);
        return Unit.INSTANCE;
    }
}
