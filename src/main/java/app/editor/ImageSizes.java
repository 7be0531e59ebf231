/*
 * Reads an AWT image's width and height without waiting for it to load. The observer returns
 * false, so it asks for no further updates, and a dimension that is not yet known comes back as -1
 * in the IntSize.
 */
package app.editor;

import java.awt.Image;
import java.awt.image.ImageObserver;

public final class ImageSizes {
    public static IntSize sizeOf(Image image) {
        ImageObserver observer = new ImageObserver() {
            @Override
            public boolean imageUpdate(Image img, int infoflags, int x, int y, int width, int height) {
                return false;
            }
        };
        // Does not block
        return IntSize.of(image.getWidth(observer), image.getHeight(observer));
    }
}
