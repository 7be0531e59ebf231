/*
 * Chooses between a call's active and inactive behaviour by whether the applet is initialised.
 */
package app.editor;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.applets.EditorApplet;

public final class LiveConnectDispatcher {

    private final Log log = LogFactory.getLog(getClass());

    /**
     * synchronized serialises calls through one dispatcher. For an initialised applet,
     * invokeActive runs inside Privileges.wrapPrivilegedSupplier and its value is awaited through
     * Dispatch.awaitValue. Otherwise invokeInactive runs directly on the calling thread.
     */
    public synchronized <A, B> B invoke(final EditorApplet applet, final LiveConnectCall<A, B> call, final A argument) {
        // Skips building the message when debug logging is off; Unit.INSTANCE is reported as "no
        // argument".
        if (log.isDebugEnabled()) {
            final String args = argument == Unit.INSTANCE ? "no argument" : "argument: " + argument;
            log.debug("LiveConnect call: " + call.getName() + ", " + args);
        }

        return applet.isInitialised()
                ? Dispatch.awaitValue(Privileges.wrapPrivilegedSupplier(new Thunk<B>() {
            @Override
            public B get() {
                log.debug("LiveConnect call to " + call.getName() + " now active");
                return call.invokeActive(applet, argument);
            }
        })) : invokeInactive(applet, call, argument);
    }

    private <A, B> B invokeInactive(EditorApplet applet, LiveConnectCall<A, B> call, final A argument) {
        log.debug("LiveConnect call before editor initialized - returning default");
        return call.invokeInactive(applet, argument);
    }
}
