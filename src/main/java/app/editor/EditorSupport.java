/*
 * Static helpers for process-wide setup: logging level, settings directory, language and resource
 * bundle, antialiasing and an error dialog action. None of them touches a particular editor
 * instance; they work through system properties, ResourceStrings, the logging factory and the AWT
 * toolkit.
 */
package app.editor;

import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.apache.commons.logging.DebugLevelLoader;

import java.awt.RenderingHints;
import java.awt.Toolkit;
import java.io.File;
import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;

import javax.swing.JOptionPane;

public final class EditorSupport {

    /**
     * Shows a modal error dialog with no parent.
     */
    public static final ThunkAction errorAction = new ThunkAction() {
        @Override
        public final void run() {
            JOptionPane.showMessageDialog(null, ResourceStrings.getFormatted(310, "1"), ResourceStrings.getString(68), JOptionPane.ERROR_MESSAGE);
        }
    };

    public static void configureLogging() {
        DebugLevelLoader.loadDebugLevel();
    }

    /**
     * The path is resolved to an absolute one at call time, so a later change of working directory
     * does not shift it. A null file raises NullPointerException.
     */
    public static void setSettingsDir(File file) {
        System.setProperty("com.lorvoria.editlive.settings.dir", file.getAbsolutePath());
    }

    /**
     * The http log level is set first, and then the environment details are logged; logEnvironment
     * writes only when debug is enabled.
     */
    public static void enableHttpLogging() {
        LogFactory.setLevel("http");
        EditorBean.logEnvironment();
    }

    public static String getBuildInfo() {
        return EditorUtils.getFullVersionNumber();
    }

    public static Locale getLocale() {
        return ResourceStrings.getLocale();
    }

    public static void setLanguage(String language) {
        ResourceStrings.setLanguage(language);
    }

    public static void setResourceBundle(ResourceBundle bundle) {
        ResourceStrings.overrideBundle(bundle);
    }

    /**
     * The desktop hints map is changed in place, and the two system properties are set only when
     * the toolkit reports that property. If it returns null, nothing is changed at all.
     */
    public static void enableAntialiasing() {
        Toolkit toolkit = Toolkit.getDefaultToolkit();
        Map desktopHints = (Map) toolkit.getDesktopProperty("awt.font.desktophints");
        if (desktopHints != null) {
            desktopHints.put(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            desktopHints.put(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_GASP);
            System.setProperty("awt.useSystemAAFontSettings", "on");
            System.setProperty("swing.aatext", "true");
        }
    }
}
