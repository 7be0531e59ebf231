package app.editor;

import com.lorvoria.editlive.applets.EditorApplet;

/**
 * An API function that accepts a certain argument type. Provides no default implementation when the editor is not set.
 */
public abstract class TypedCall<A> extends LiveConnectCall<A, Unit> {

    /**
     * functionName is used only as the call's name in logs.
     */
    public TypedCall(String functionName) {
        super(functionName);
    }

    /**
     * Called if the editor is not active.
     */
    public abstract void onInactive(EditorApplet editorApplet, A parameter);

    /**
     * If the editor is active, do something.
     */
    public abstract void onActive(EditorApplet editorApplet, A parameter);

    /**
     * Final so subclasses implement the void hooks only; a typed call always returns Unit.
     */
    @Override
    public final Unit invokeInactive(EditorApplet editorApplet, A parameter) {
        onInactive(editorApplet, parameter);
        return Unit.INSTANCE;
    }

    /**
     * Delegates to onActive and returns Unit, so callers of a typed call get no result value.
     */
    @Override
    public final Unit invokeActive(EditorApplet editorApplet, A parameter) {
        onActive(editorApplet, parameter);
        return Unit.INSTANCE;
    }
}
