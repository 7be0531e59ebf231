package app.editor;

import java.awt.event.InputEvent;

import javax.swing.JMenuItem;
import javax.swing.KeyStroke;

/**
 * The shortcut a menu item shows and answers to: on a Mac the Control shortcuts the actions are
 * given become Command shortcuts, as the platform has them.
 */
public final class Accelerators {

    /**
     * Not meant to be instantiated; everything here is static.
     */
    private Accelerators() {
    }

    public static KeyStroke resolve(KeyStroke accelerator, JMenuItem item, PlatformInfo platform) {
        // A null stroke, any stroke off a Mac, and a stroke without Control (such as Alt+F4) all
        // come back unchanged.
        if (accelerator == null || !EditorUtils.isMac(platform)
                || (accelerator.getModifiers() & InputEvent.CTRL_DOWN_MASK) == 0) {
            return accelerator;
        }
        // Both Control bits are cleared so none is left over; for example, Ctrl+Shift+S becomes
        // Meta+Shift+S.
        int modifiers = (accelerator.getModifiers() & ~(InputEvent.CTRL_DOWN_MASK | InputEvent.CTRL_MASK))
                | InputEvent.META_DOWN_MASK;
        // The key code and the press or release trigger are kept as they were.
        return KeyStroke.getKeyStroke(accelerator.getKeyCode(), modifiers, accelerator.isOnKeyRelease());
    }
}
