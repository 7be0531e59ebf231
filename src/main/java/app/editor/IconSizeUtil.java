package app.editor;

import javax.swing.Icon;

public final class IconSizeUtil {
    public static DeletionOperation iconSize(Icon imageIcon) {
        return DeletionOperation.of(imageIcon.getIconWidth(), imageIcon.getIconHeight());
    }
}
