/*
 * Wraps an ImageIcon that is built on first use: each accessor and paintIcon first calls
 * ensureLoaded, then forwards to that delegate. The image is fetched through CachedHttpManager
 * from the URL given to create, which rejects a null URL through ArgumentCheck. If no image comes
 * back, a blank 16 by 16 image is used instead, so later calls still have a delegate to forward
 * to.
 */
package app.editor;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.awt.image.ImageObserver;
import java.net.URL;

import javax.accessibility.AccessibleContext;
import javax.swing.ImageIcon;

/** An icon that loads its image from a URL the first time it is needed. */
public final class LazyUrlIcon extends ImageIcon {
    private final URL url;

    /**
     * Null until ensureLoaded first runs; after that it is never reset.
     */
    private ImageIcon delegate;

    /** Creates a lazily-loaded icon from the given url. */
    public static ImageIcon create(URL url) {
        ArgumentCheck.requireNonNull(url);
        return new LazyUrlIcon(url);
    }

    private LazyUrlIcon(URL url) {
        this.url = url;
    }

    @Override
    public final AccessibleContext getAccessibleContext() {
        ensureLoaded();
        return delegate.getAccessibleContext();
    }

    @Override
    public final String getDescription() {
        ensureLoaded();
        return delegate.getDescription();
    }

    @Override
    public final Image getImage() {
        ensureLoaded();
        return delegate.getImage();
    }

    @Override
    public final int getImageLoadStatus() {
        ensureLoaded();
        return delegate.getImageLoadStatus();
    }

    @Override
    public final ImageObserver getImageObserver() {
        ensureLoaded();
        return delegate.getImageObserver();
    }

    @Override
    public final void setDescription(String s) {
        ensureLoaded();
        delegate.setDescription(s);
    }

    @Override
    public final void setImage(Image image) {
        ensureLoaded();
        delegate.setImage(image);

    }

    @Override
    public final void setImageObserver(ImageObserver observer) {
        ensureLoaded();
        delegate.setImageObserver(observer);
    }

    @Override
    public final int getIconHeight() {
        // With no URL the size is reported as 16 without loading, the same as the fallback image.
        if (url == null) {
            return 16;
        }
        ensureLoaded();
        return delegate.getIconHeight();
    }

    private void ensureLoaded() {
        if (delegate == null) {
            // A new manager is created for each load; a null result selects the blank fallback
            // below.
            Image image = (new CachedHttpManager()).getImage(url);

            if (image == null) {
                delegate = new ImageIcon(new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB));
            } else {
                delegate = new ImageIcon(image);
            }
        }
    }

    @Override
    public final int getIconWidth() {
        if (url == null) {
            return 16;
        }
        ensureLoaded();
        return delegate.getIconWidth();
    }

    /**
     * Synchronized on this icon, covering both the load and the paint.
     */
    @Override
    public final synchronized void paintIcon(Component component, Graphics gfx,
                                             int x, int y) {
        ensureLoaded();
        delegate.paintIcon(component, gfx, x, y);
    }
}
