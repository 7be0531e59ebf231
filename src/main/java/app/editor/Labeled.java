package app.editor;

/**
 * Interface with a label method.
 */

public interface Labeled {
    /**
     * Text that LabeledEnumLookup matches by name, ignoring case.
     */
    String label();
}
