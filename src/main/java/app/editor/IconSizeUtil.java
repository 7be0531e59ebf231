/*
 * Packs an icon's pixel width and height into an IntSize.
 */
package app.editor;

import javax.swing.Icon;

public final class IconSizeUtil {
    public static IntSize iconSize(Icon imageIcon) {
        return IntSize.of(imageIcon.getIconWidth(), imageIcon.getIconHeight());
    }
}
