/*
 * Shared look for the inline toolbar: 5-pixel insets on every side, a light gray border and a
 * light gray background.
 */
package app.editor;

import java.awt.Color;
import java.awt.Insets;

public final class ToolbarStyles {

    public static final Insets insets = new Insets(5, 5, 5, 5);

    public static final Color borderColor = Color.LIGHT_GRAY;
    public static final Color backgroundColor = new Color(240, 240, 240);
}
