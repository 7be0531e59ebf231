package app.editor;

/**
 * A value of no content that ComponentSetup makes once as it loads.
 */
final class Postulate<T> {

    /**
     * Has no fields, so instances differ only by identity.
     */
    Postulate() {
    }
}
