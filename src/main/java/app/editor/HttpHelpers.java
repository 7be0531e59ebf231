package app.editor;

/**
 * Holder for HTTP helper methods; not instantiable.
 */
public final class HttpHelpers {

    /** Suppress HttpHelpers constructor. */
    private HttpHelpers() {}

}
