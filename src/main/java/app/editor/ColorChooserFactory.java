package app.editor;

import javax.swing.JColorChooser;

/**
 * Makes the colour choosers of the editor's colour dialogs.
 */
public final class ColorChooserFactory {

    /**
     * The only instance, as the constructor is private.
     */
    public static final ColorChooserFactory colorChooserFactory = new ColorChooserFactory();

    private JColorChooser chooser;

    private ColorChooserFactory() {
    }

    /**
     * One chooser, made at the first call, serves every dialog, so a colour set on it (the current
     * background) is the one the next dialog shows.
     */
    public synchronized JColorChooser createChooser() {
        // Made lazily under the lock, so concurrent first calls still share one chooser.
        if (chooser == null) {
            chooser = new JColorChooser();
        }
        return chooser;
    }
}
