package app.editor;

/**
 * Implemented by editor components that expose their current edit state for reading and
 * replacement.
 */
public interface StateHolder {
    void setState(BooleanPair state);

    BooleanPair getState();
}
