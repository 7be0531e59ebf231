package app.editor;

/**
 * Maps element information to a name string.
 */
public interface NameResolver {
    String convert(final ElementInfo elementInfo);
}
