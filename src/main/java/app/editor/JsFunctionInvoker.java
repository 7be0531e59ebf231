/*
 * Runs a JavaScript function by name against a root JSObject, fetched from the supplier on every
 * call. The trimmed name and parameters are formatted by JsCallBuilder. The name's dotted path is
 * then checked member by member, and the text is passed to eval only if every check succeeds.
 * Failures inside the try are logged at debug level rather than thrown.
 */
package app.editor;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.applet.JSFunctionCall;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import netscape.javascript.JSObject;

public final class JsFunctionInvoker implements JsInvoker {

    private static final Log log = LogFactory.getLog(JsFunctionInvoker.class);

    private final Thunk<JSObject> rootSupplier;

    private JsFunctionInvoker(Thunk<JSObject> rootSupplier) {
        this.rootSupplier = rootSupplier;
    }

    public static JsFunctionInvoker create(Thunk<JSObject> rootSupplier) {
        return new JsFunctionInvoker(rootSupplier);
    }

    @Override
    public final void invoke(JSFunctionCall jsFunctionCall) {
        final String functionName = jsFunctionCall.getFunctionName().trim();
        final String call = JsCallBuilder.buildCall(
                functionName,
                Arrays.asList(jsFunctionCall.getFunctionParameters()));
        log.debug("invoking js function: " + call);
        try {
            final JSObject root = rootSupplier.get();
            // Checks run in order: null root, then blank name, then path resolution. Their
            // messages are logged before the Boolean decides whether eval runs.
            if (logAndUnwrap(root == null
                    ? Logged.withMessage(false, "Could not find js function: root jsobject was null")
                    : functionName.isEmpty()
                    ? Logged.withMessage(false, "Could not find js function: function name was blank")
                    : resolveFunction(root, Arrays.asList(functionName.split("\\."))), log)) {
                root.eval(call);
            }
        } catch (Exception e) {
            log.debug("Error while invoking javascript function.", e);
        }
    }

    /**
     * Walks the name one segment at a time: for a.b.c it reads a from the root, then b from a,
     * then c from b. An empty segment, a null member, or an exception stops the walk with false. A
     * non-JSObject member fails the cast and also stops it.
     */
    private static Logged<Boolean> resolveFunction(JSObject root, List<String> splitName) {
        JSObject editorHandle = root;
        final List<String> sofar = new ArrayList<String>(splitName.size());
        for (String part : splitName) {
            sofar.add(part);
            try {
                if (part.trim().isEmpty()) {
                    return Logged.withMessage(false, "part of function name was empty");
                }
                editorHandle = (JSObject) editorHandle.getMember(part);
                if (editorHandle != null) {
                    continue;
                }
                return Logged.withMessage(false, "could not find " + Strings.joinWith(".", sofar));
            } catch (Exception e) {
                return Logged.withMessage(false, ExceptionText.describe(e));
            }
        }
        return Logged.pure(true);
    }

    /**
     * Writes every collected message at debug level, then returns the carried value.
     */
    private static <T> T logAndUnwrap(Logged<T> logged, Log log) {
        for (String logItem : logged.getLog()) {
            log.debug(logItem);
        }
        return logged.getValue();
    }
}
