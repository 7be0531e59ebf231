/*
 * Base for calls that take no argument and return nothing. Subclasses supply onActive and
 * onInactive. The final invoke methods forward to them and return Unit.INSTANCE to fit
 * LiveConnectCall's generic result.
 */
package app.editor;

import com.lorvoria.editlive.applets.EditorApplet;

public abstract class VoidCall extends LiveConnectCall<Unit, Unit> {

    public VoidCall(String functionName) {
        super(functionName);
    }

    public abstract void onActive(EditorApplet editorApplet);

    public abstract void onInactive(EditorApplet editorApplet);

    /**
     * Called if the editor is not active.
     */
    @Override
    public final Unit invokeInactive(EditorApplet editorApplet, Unit noop) {
        onInactive(editorApplet);
        return Unit.INSTANCE;
    }

    /**
     * If the editor is active, do something.
     */
    @Override
    public final Unit invokeActive(EditorApplet editorApplet, Unit noop) {
        onActive(editorApplet);
        return Unit.INSTANCE;
    }
}
