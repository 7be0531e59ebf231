/*
 * Paints a panel with a vertical gradient, from the start color at the top to the end color at the
 * bottom. Sizing, hit testing, accessibility, install and uninstall are handed to the wrapped UI.
 * The gradient is drawn once into an image two pixels wide and as tall as the component. Each
 * paint stretches that image across the panel, and the image is rebuilt only when the height
 * changes.
 */
package app.editor;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;

import javax.accessibility.Accessible;
import javax.swing.JComponent;
import javax.swing.plaf.PanelUI;

/**
 * Panel UI that paints a cached vertical gradient
 * and delegates everything else to another UI.
 */
public final class GradientPanelUI extends PanelUI {

	private final PanelUI delegate;
	private Color startColor;
	private Color endColor;

	/**
	 * Gradient strip reused across paints; null until the first paint.
	 */
	private BufferedImage cachedImage;

	public GradientPanelUI(PanelUI delegate, Color startColor, Color endColor) {
		this.delegate = delegate;
		this.startColor = startColor;
		this.endColor = endColor;
	}

	@Override
    public final void paint(Graphics graphics, JComponent component) {
		Graphics2D g = (Graphics2D) graphics;
		int width = component.getWidth();
		int height = component.getHeight();
		g.setRenderingHint(
			RenderingHints.KEY_ANTIALIASING,
			RenderingHints.VALUE_ANTIALIAS_ON);
		int imageWidth = 2;
		int gradientWidth = 10;
		// Stretch the narrow gradient strip a little beyond the component's width.
		width += gradientWidth;
		// Width changes reuse the cached strip because the gradient varies only vertically;
		// growing from 300 to 500 pixels wide at height 200 keeps the same 2-by-200 image.
		if (cachedImage == null || cachedImage.getHeight() != height) {
			cachedImage = new BufferedImage(imageWidth, height, BufferedImage.TYPE_INT_RGB);
			Graphics2D g2 = cachedImage.createGraphics();
			g2.setPaint(new GradientPaint(0, 0, startColor, 0, height, endColor));
			GraphicsUtil.fillRectangle(g2, 0, 0, imageWidth, height);
			g2.dispose();
		}
		// Scales the 2-pixel strip to the stretched width, so a 300-by-200 panel is covered by a
		// 310-by-200 draw.
		g.drawImage(cachedImage, 0, 0, width, height, null);
		g.dispose();
	}
	@Override
    public final void uninstallUI(JComponent component) {
		delegate.uninstallUI(component);
	}
	@Override
    public final boolean contains(JComponent component, int x, int y) {
    	return delegate.contains(component, x, y);
    }
	@Override
    public final Accessible getAccessibleChild(JComponent component, int index) {
        return delegate.getAccessibleChild(component, index);
    }
	@Override
    public final int getAccessibleChildrenCount(JComponent component) {
        return delegate.getAccessibleChildrenCount(component);
    }
	@Override
    public final Dimension getMaximumSize(JComponent component) {
        return delegate.getMaximumSize(component);
    }
	@Override
    public final Dimension getMinimumSize(JComponent component) {
        return delegate.getMinimumSize(component);
    }
	@Override
    public final Dimension getPreferredSize(JComponent component) {
        return delegate.getPreferredSize(component);
    }
	@Override
    public final void installUI(JComponent component) {
        delegate.installUI(component);
    }
}
