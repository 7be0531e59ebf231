package app.editor;

import javax.swing.JColorChooser;

/**
 * Makes the colour choosers of the editor's colour dialogs.
 */
public final class ColorChooserFactory {

    public static final ColorChooserFactory colorChooserFactory = new ColorChooserFactory();

    private ColorChooserFactory() {
    }

    public JColorChooser createChooser() {
        return new JColorChooser();
    }
}
