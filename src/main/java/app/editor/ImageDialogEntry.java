package app.editor;

import com.lorvoria.editlive.custom.ImageDialogComponent;

/**
 * A component the host added to the image dialog: its class, and the arguments its constructor
 * is given.
 */
public final class ImageDialogEntry {
    public final Class<? extends ImageDialogComponent> componentClass;
    public final Object[] args;

    public ImageDialogEntry(Class<? extends ImageDialogComponent> componentClass, Object[] args) {
        this.componentClass = componentClass;
        this.args = args;
    }
}
