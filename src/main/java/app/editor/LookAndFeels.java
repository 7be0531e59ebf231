/*
 * Reports whether the current Swing look and feel is named "Windows", ignoring case.
 */
package app.editor;

import javax.swing.UIManager;

public final class LookAndFeels {
    public static boolean isWindowsLookAndFeel() {
        return "windows".equalsIgnoreCase(UIManager.getLookAndFeel().getName());
    }
}
