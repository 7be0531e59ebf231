package app.editor;

import com.lorvoria.editlive.applet.JSFunctionCall;

/**
    A {@link JsInvoker} that invokes a function on a separate thread.
*/
public final class ThreadedJsCallHandler
        implements JsInvoker {

    private final JsInvoker delegate;

    private ThreadedJsCallHandler(final JsInvoker delegate) {
        this.delegate = delegate;
    }

    /**
        Wrap the specified invoker in a threaded invoker.
    */
    public static ThreadedJsCallHandler wrap(final JsInvoker delegate) {
        return new ThreadedJsCallHandler(delegate);
    }

    @Override
    public void invoke(final JSFunctionCall call) {
        // Returns at once. Each call gets its own background thread, so calls may finish out of
        // order.
        BackgroundRunner.startThread(SafeExecution.guardAction(new ThunkAction() {
            @Override
            public void run() {
                delegate.invoke(call);
            }
        }));
    }
}
