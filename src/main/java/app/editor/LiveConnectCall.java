package app.editor;

import com.lorvoria.editlive.applets.EditorApplet;

/**
 * One LiveConnect API function taking A and returning B, with separate behaviour for before and
 * after the editor is initialised.
 */
public abstract class LiveConnectCall<A, B> {

    private final String name;

    /**
     * @param functionName The function name (for logging purposes)
     */
    public LiveConnectCall(String functionName) {
        this.name = functionName;
    }

    /**
     * If the editor is active, do something.
     *
     * @param editorApplet The current editor
     * @return The result
     */
    public abstract B invokeActive(EditorApplet editorApplet, A parameter);

    /**
     * Called if the editor is not active.
     *
     * @param editorApplet The current editor
     * @return The result
     */
    public abstract B invokeInactive(EditorApplet editorApplet, A parameter);

    /**
     * Returns the name given at construction, used in log messages.
     */
    public final String getName() {
        return name;
    }
}
