/*
 * Maps an error level to a 16-pixel icon. Both icons are loaded once, from resources next to
 * AccessibilityIssue, when the class initialises, and manual checks get no icon.
 */
package app.editor;

import javax.swing.Icon;
import javax.swing.ImageIcon;

public final class CheckIcons {
    private static Icon errorIcon = loadIcon("error_16.png");
    private static Icon warningIcon = loadIcon("warning_16.png");

    private static ImageIcon loadIcon(String filename) {
        // getResource resolves the bare file name relative to AccessibilityIssue's package.
        return new ImageIcon(AccessibilityIssue.class.getResource(filename));
    }

    public static  Icon iconFor(ErrorLevel errorType) {
        switch(errorType) {
            case ERROR:
                return errorIcon;
            case WARNING:
                return warningIcon;
            case MANUAL:
                // Manual checks have no icon, so callers must handle null.
                return null;
            default:
                // Reached only if ErrorLevel holds a constant not handled above.
                throw new Error();
        }
    }
}
