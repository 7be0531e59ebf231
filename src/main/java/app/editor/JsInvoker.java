/*
 * Single-method contract for running a JSFunctionCall; both invokers here implement it.
 */
package app.editor;

import com.lorvoria.editlive.applet.JSFunctionCall;

public interface JsInvoker {
    void invoke(JSFunctionCall jsFunctionCall);
}
