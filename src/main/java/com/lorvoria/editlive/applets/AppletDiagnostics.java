package com.lorvoria.editlive.applets;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;

import app.editor.EditorBean;
import app.editor.PlatformHolder;

/**
 * Logs the applet's class and the runtime it runs on, when the editor is asked to log its state
 * (event 323).
 */
final class AppletDiagnostics {

    private static final Log log = LogFactory.getLog(AppletDiagnostics.class);

    /**
     * Writes one info entry with the applet's class name and, on the next line, the platform, and
     * then the editor's own environment log.
     */
    void report(Class<?> appletClass) {
        log.info("Applet: " + appletClass.getName() + "\n" + PlatformHolder.platform);
        EditorBean.logEnvironment();
    }
}
