/*
 * Pairs a name with a JSFunctionCall as a value key: two keys are equal when both parts are equal,
 * and instances come only from create.
 */
package app.editor;

import com.lorvoria.editlive.applet.JSFunctionCall;

/**
 * Uniquely identifies a JavaScript function call
 *
 */
public final class JsCallKey {

    public final String name;
    public final JSFunctionCall call;

    private JsCallKey(String name, JSFunctionCall call) {
        this.name = name;
        this.call = call;
    }

    @Override
    public final String toString() {
        return getClass().getSimpleName() + ": " + call.toString() + ' ' + name;
    }

    @Override
    public final int hashCode() {
        // Every instance returns the same value, so equal keys always share a hash, as equals
        // requires.
        return 42;
    }

    @Override
    public final boolean equals(Object obj) {
        if (obj instanceof JsCallKey) {
            JsCallKey that = (JsCallKey)obj;
            if (name.equals(that.name) && call.equals(that.call)) {
                return true;
            }
        }
        return false;
    }

    public static JsCallKey create(String text, JSFunctionCall call) {
        return new JsCallKey(text, call);
    }
}
