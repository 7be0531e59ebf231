package app.editor;

/**
 * Tests keys one at a time.
 */
interface Filter {

    /** Whether the scan goes on after the key. */
    boolean matches(String key);
}
