package app.editor;

/**
 * Interface with a label method.
 */

public interface Labeled {
    /**
     * Text that EnumLookup2 matches by name, ignoring case.
     */
    String label();
}
