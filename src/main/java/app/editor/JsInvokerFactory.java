package app.editor;

import netscape.javascript.JSObject;

public final class JsInvokerFactory {

    /**
     * With a delegate function name, every call is routed through that function; without one,
     * functions are called directly. Either way the invoker is wrapped by InvokerHolder.
     */
    public static JsInvoker createInvoker(final Thunk<JSObject> rootSupplier, Maybe<String> maybeDelegateFunction) {
        return maybeDelegateFunction.foldFunction(new Mapper<String, JsInvoker>() {
            @Override
            public JsInvoker apply(String delegateFunctionName) {
                return InvokerHolder.wrap(DelegatingJsInvoker.create(JsFunctionInvoker.create(rootSupplier), delegateFunctionName));
            }
        }, new Thunk<JsInvoker>() {
            @Override
            public JsInvoker getEditor() {
                return InvokerHolder.wrap(JsFunctionInvoker.create(rootSupplier));
            }
        });
    }
}
