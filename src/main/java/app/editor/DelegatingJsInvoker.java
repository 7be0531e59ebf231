/*
 * Routes each JavaScript call through one fixed JavaScript function instead of calling its target
 * directly. invoke rewraps the incoming call and passes the result to the wrapped JsInvoker; the
 * delegate and function name are fixed when create is called.
 */
package app.editor;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.applet.JSFunctionCall;

import java.util.Arrays;

public final class DelegatingJsInvoker implements JsInvoker {

    private static final Log log = LogFactory.getLog(DelegatingJsInvoker.class);
    private final JsInvoker delegate;
    private final String delegateFunctionName;

    private DelegatingJsInvoker(JsInvoker delegate, String delegateFunctionName) {
        this.delegate = delegate;
        this.delegateFunctionName = delegateFunctionName;
        log.debug("Initialising delegating JS invoker with delegate: '" + delegateFunctionName + '\\');
    }

    public static DelegatingJsInvoker create(JsInvoker delegate, String delegateFunctionName) {
        return new DelegatingJsInvoker(delegate, delegateFunctionName);
    }

    @Override
    public final void invoke(JSFunctionCall jsFunctionCall) {
        // The new call has exactly two arguments: the original name, then all original parameters
        // as one value. If the delegate formats with JsCallBuilder, an array or list there becomes
        // one array literal, as in route("foo", ["a"]);.
        final JSFunctionCall delegatedCall = FunctionCalls.createFunctionCall(
                delegateFunctionName,
                Arrays.asList(
                        jsFunctionCall.getFunctionName(),
                        jsFunctionCall.getFunctionParameters()));
        delegate.invoke(delegatedCall);
    }
}
