/*
 * Copies a computed layout onto real components: excluded ones are hidden, and each directly
 * included one is shown and given its bounds; nested included lists are not applied.
 */
package app.editor;

import java.awt.Component;

/** Misc layout routines. */
public final class LayoutUtil {
    public static void apply(LayoutResult layout) {
        for (Component component : layout.getExcluded()) {
            component.setVisible(false);
        }
        for (LayoutResult submodel : layout.getIncluded()) {
            Component comp = submodel.getComponent();
            comp.setVisible(true);
            comp.setBounds(submodel.getBounds().toRectangle());
        }
    }
}
