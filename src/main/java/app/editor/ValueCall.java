package app.editor;

import com.lorvoria.editlive.applets.EditorApplet;

/**
 * An API function that's not dependent on inputs.
 */
public abstract class ValueCall<B> extends LiveConnectCall<Unit, B> {

    public ValueCall(String functionName) {
        super(functionName);
    }

    /**
     * If the editor is active, do something.
     * @param editorApplet The current editor
     * @return The result
     */
    public abstract B onActive(EditorApplet editorApplet);

    /**
     * Give a default value just in case the editor isn't set up.
     * @return The default value
     */
    public abstract B defaultValue();

    /**
     * If the editor is not active, returns the default value.
     * @param editorApplet The current editor
     * @return The result
     */
    @Override
    public final B invokeInactive(EditorApplet editorApplet, Unit noop) {
        // The editor is not consulted while inactive.
        return defaultValue();
    }

    /**
     * If the editor is active, do something.
     * @param editorApplet The current editor
     * @return The result
     */
    @Override
    public final B invokeActive(EditorApplet editorApplet, Unit noop) {
        // The Unit argument is not passed on.
        return onActive(editorApplet);
    }
}
