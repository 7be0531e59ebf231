package app.editor;

import netscape.javascript.JSObject;

public final class JsInvokerFactory {

    /**
     * With a delegate function name, every call is routed through that function; without one,
     * functions are called directly. Either way the invoker is wrapped by ThreadedJsCallHandler.
     */
    public static JsInvoker createInvoker(final Thunk<JSObject> rootSupplier, Maybe<String> maybeDelegateFunction) {
        return maybeDelegateFunction.fold(new Mapper<String, JsInvoker>() {
            @Override
            public JsInvoker apply(String delegateFunctionName) {
                return ThreadedJsCallHandler.wrap(DelegatingJsInvoker.create(JsFunctionInvoker.create(rootSupplier), delegateFunctionName));
            }
        }, new Mapper<Unit, JsInvoker>() {
            @Override
            public JsInvoker apply(Unit none) {
                return ThreadedJsCallHandler.wrap(JsFunctionInvoker.create(rootSupplier));
            }
        });
    }
}
