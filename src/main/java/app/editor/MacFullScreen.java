/*
 * Turns on the native full-screen window control on macOS by calling the Apple FullScreenUtilities
 * method through reflection. The method is looked up once, when the class loads. The lookup
 * happens only when PlatformInfo reports the Mac OS at version 10.7 or later and the Java version
 * check passes; otherwise the field stays null and isAvailable returns false.
 */
package app.editor;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;

import java.awt.Window;
import java.lang.reflect.Method;

public final class MacFullScreen implements WindowHandler {
    private static final Method fullScreenMethod = getFullScreenMethod();
    private static final Log log = LogFactory.getLog(MacFullScreen.class);

    @Override
    public final boolean isAvailable() {
        return fullScreenMethod != null;
    }

    @Override
    public final void handle(Window window) {
        try {
            // The target is a static method, so the receiver is null.
            fullScreenMethod.invoke(null, new Object[]{window, Boolean.valueOf(true)});
        } catch (Exception e) {
            // Reflection wraps failures, so the underlying cause goes to rethrowFatal first.
            // Otherwise the failure is only logged at debug level.
            ExceptionUtil.rethrowFatal(e.getCause());
            log.debug("Unable to set full screen mode for OS X 10.7", e);
        }
    }

    // looked up reflectively so the class loads on platforms without the Apple extensions
    private static Method getFullScreenMethod() {
        PlatformInfo context = PlatformHolder.platform;
        boolean shouldAttempt = context.os == OperatingSystem.MAC && context.osVersion.isAtLeast(10, 7) && context.javaVersion.isAtLeastJava6Update(27);
        return shouldAttempt ? ReflectionLookups.findMethodByClassName("com.apple.eawt.FullScreenUtilities", "setWindowCanFullScreen", Window.class, Boolean.TYPE) : null;
    }
}
