package app.editor;

/**
 * A deferred action with no argument and no result.
 */
public abstract class ThunkAction {

    public abstract void getEditorState();
}
