package app.editor;

/**
 * Implemented by editor components that expose their current EditState for reading and
 * replacement.
 */
public interface StateHolder {
    void setState(EditState state);

    EditState getState();
}
