package app.editor;

/**
 * The consumer the thesaurus word listeners and the format callbacks are given; as a
 * ValueConsumer it also stands where a Mapper to Unit is expected.
 */
public abstract class Acceptor<T> extends ValueConsumer<T> {
}
