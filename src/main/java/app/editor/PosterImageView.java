/*
 * Shows the image named by the element's poster attribute and paints the overlay icon over it. The
 * loading icon is empty and has zero size, so nothing is drawn while the image loads. The
 * preferred span on each axis is at least the overlay icon's size, so the icon always fits.
 */
package app.editor;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Shape;
import java.net.URL;

import javax.swing.Icon;
import javax.swing.text.Element;
import javax.swing.text.View;

/**
 * Image view that shows a video poster with an overlay icon.
 */
public final class PosterImageView extends ImageElementView {

    public static final Icon icon = IconLibrary.getVideoOverlayIcon();

    private Icon loadingIcon = new Icon() {
        @Override
        public final void paintIcon(Component c, Graphics g, int x, int y){}
        @Override
        public final int getIconWidth() { return 0; }
        @Override
        public final int getIconHeight() { return 0; }
    };

    public PosterImageView(Element elem) {
        super(elem, false);
    }

    @Override
    public final Icon getLoadingImageIcon() {
        return loadingIcon;
    }

    @Override
    public final URL getImageURL() {
        // A missing poster attribute passes null to calculateImageURL.
        return calculateImageURL(Maybe.ofNullable(getElement().getAttributes().getAttribute("poster")).map(ToStrings.toStringFunction()).orValue((String) null));
    }

    @Override public final float getPreferredSpan(int axis) {
        final float superSpan = super.getPreferredSpan(axis);
        return axis == View.X_AXIS ? Math.max(superSpan, icon.getIconWidth()) : Math.max(superSpan, icon.getIconHeight());
    }

    @Override public final void paint(Graphics g, Shape allocation) {
        super.paint(g, allocation);

        // Drawn after the image so that the overlay appears on top of it.
        GraphicsUtil.paintIconInShape(getContainer(), g, icon, allocation);
    }
} // class PosterImageView
