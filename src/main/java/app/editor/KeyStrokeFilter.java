/*
 * Replaces certain key strokes with null when they target a right-to-left component: a space key
 * stroke, or one holding more than one distinct modifier key. The filter applies only off the Mac
 * and when the JVM is not Sun's at Java 6 update 23 or later. In every other case, and for a null
 * stroke, the input comes back unchanged.
 */
package app.editor;

import static java.awt.event.InputEvent.ALT_DOWN_MASK;
import static java.awt.event.InputEvent.ALT_GRAPH_DOWN_MASK;
import static java.awt.event.InputEvent.ALT_GRAPH_MASK;
import static java.awt.event.InputEvent.ALT_MASK;
import static java.awt.event.InputEvent.CTRL_DOWN_MASK;
import static java.awt.event.InputEvent.CTRL_MASK;
import static java.awt.event.InputEvent.META_DOWN_MASK;
import static java.awt.event.InputEvent.META_MASK;
import static java.awt.event.InputEvent.SHIFT_DOWN_MASK;
import static java.awt.event.InputEvent.SHIFT_MASK;
import static java.awt.event.KeyEvent.VK_SPACE;

import java.awt.Component;

import javax.swing.KeyStroke;

public final class KeyStrokeFilter {

    public static KeyStroke filter(KeyStroke keyStroke, Component component, PlatformInfo context) {
        if (!(context.vendor == Vendor.SUN && context.javaVersion.isAtLeastJava6Update(23))) {
            if (AlignUtils.isRtlComponent(component) && !EditorUtils.isMac(context)) {
                if (keyStroke != null) {
                    int modifiers = keyStroke.getModifiers();
                    // number of distinct modifier keys held
                    int nClashingFlags = 0;
                    // Each check counts a modifier once, whether its newer DOWN mask or its older
                    // mask carries it. For example, Ctrl+Shift+A counts 2 and is dropped, while
                    // Ctrl+A counts 1 and passes.
                    nClashingFlags += hasAnyMask(modifiers, CTRL_DOWN_MASK, CTRL_MASK);
                    nClashingFlags += hasAnyMask(modifiers, ALT_DOWN_MASK, ALT_MASK);
                    nClashingFlags += hasAnyMask(modifiers, META_DOWN_MASK, META_MASK);
                    nClashingFlags += hasAnyMask(modifiers, SHIFT_DOWN_MASK, SHIFT_MASK);
                    nClashingFlags += hasAnyMask(modifiers, ALT_GRAPH_DOWN_MASK, ALT_GRAPH_MASK);
                    if ((keyStroke.getKeyChar() == ' ' || keyStroke.getKeyCode() == VK_SPACE || nClashingFlags > 1)) {
                        return null;
                    }
                }
            }
        }

        return keyStroke;
    }

    private static int hasAnyMask(int modifiers, int downMask, int oldMask) {
        if ((modifiers & downMask) != 0 || (modifiers & oldMask) != 0) {
            return 1;
        } else {
            return 0;
        }
    }

}
