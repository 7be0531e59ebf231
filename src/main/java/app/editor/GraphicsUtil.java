/*
 * Drawing helpers over AWT Graphics. They fill and outline rectangles given as coordinates, an
 * IntRect or a Rectangle, centre an icon within a shape, switch antialiasing and build colours
 * with a chosen alpha. Each helper sets colour, stroke or hints on the Graphics it is given and
 * leaves them set afterwards.
 */
package app.editor;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.image.ImageObserver;

import javax.swing.Icon;

public final class GraphicsUtil {

	/**
	 * Black with zero alpha, so it paints nothing.
	 */
	public static final Color TRANSPARENT = new Color(0, 0, 0, 0);

	public static void drawOutlineRect(Graphics g, IntRect rect, Color c) {
		g.setColor(c);
		// AWT's drawRect outlines an area one pixel wider and taller than the given size.
		g.drawRect(rect.getX(), rect.getY(), rect.getWidth(), rect.getHeight());
	}

	public static void drawOutlineRectColor(Graphics g, int x, int y, int width, int height, Color color) {
		g.setColor(color);
		g.drawRect(x, y, width, height);
	}

	public static void fillRectangle(Graphics g, int x, int y, int width, int height) {
		g.fillRect(x, y, width, height);
	}

	public static void fillBounds(Graphics g, IntRect bounds, Color c) {
		g.setColor(c);
		g.fillRect(bounds.getX(), bounds.getY(), bounds.getWidth(), bounds.getHeight());
	}

	public static void fillRectangleBounds(Graphics g, Rectangle bounds, Color color) {
		g.setColor(color);
		g.fillRect(bounds.x, bounds.y, bounds.width, bounds.height);
	}

	public static void fillRectangleColor(Graphics g, int x, int y, int width, int height, Color c) {
		g.setColor(c);
		fillRectangle(g, x, y, width, height);
	}

	/**
	 * Both shapes are offset 3 pixels on each axis. The fill comes first so the outline is painted
	 * over it.
	 */
	public static void drawBorder(Graphics g, int width, int height, Color borderColor, Color fillColor) {
		fillRectangleColor(g, 3, 3, width, height, fillColor);
		drawOutlineRectColor(g, 3, 3, width, height, borderColor);
	}

	public static void paintIconInBounds(Component comp, Graphics g, Icon icon, IntPoint origin) {
		icon.paintIcon(comp, g, origin.getX(), origin.getY());
	}

	public static void paintIconInShape(Component comp, Graphics g, Icon icon, Shape shape) {
		IntSize size = IconSizeUtil.iconSize(icon);
		// The shape is reduced to its bounding rectangle. The icon is painted at the origin
		// Centering.centerWithin returns for the icon's size.
		IntRect bounds = Centering.centerWithin((IntRect.fromRectangle(ViewUtils.toRectangle(shape))), size);
		GraphicsUtil.paintIconInBounds(comp, g, icon, bounds.getOrigin());
	}

	public static void drawStrokedRect(Graphics2D g2d, IntRect bounds, String color, int strokeWidth) {
		// The stroke stays set on g2d after this returns and affects later drawing.
		g2d.setStroke(new BasicStroke(strokeWidth));
		Color col = CssColorParser.parseColor(color);
		GraphicsUtil.drawOutlineRect(g2d, bounds, col);
	}

	public static void enableAntialiasing(Graphics g) {
		// Throws ClassCastException for a Graphics that is not a Graphics2D.
		Graphics2D g2d = (Graphics2D) g;
		g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
	}

	public static void disableAntialiasing(Graphics g) {
		Graphics2D g2d = (Graphics2D) g;
		g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);
	}

	public static void drawImageInBounds(Graphics g, Image image, IntRect bounds, ImageObserver observer) {
		// The image is drawn at its natural size. The width and height of bounds do not scale it.
		g.drawImage(image, bounds.getX(), bounds.getY(), observer);
	}

	public static Color colorWithAlpha(int color, float alpha) {
		// new Color(int) ignores the top byte; for example, 0xFF0000 is opaque red before
		// withAlpha applies.
		Color c = new Color(color);
		return withAlpha(c, alpha);
	}

	private static Color withAlpha(Color color, float alpha) {
		// Takes the colour's RGB components as 0–1 floats, dropping any existing alpha. alpha must
		// also lie in 0–1, or the Color constructor throws.
		float[] rgbaColor = color.getRGBColorComponents(null);
		return new Color(rgbaColor[0], rgbaColor[1], rgbaColor[2], alpha);
	}

	public static void makeTransparent(Component editorArea) {
		Color bgColor = editorArea.getBackground();
		// Keeps the background's RGB and sets its alpha to zero.
		editorArea.setBackground(withAlpha(bgColor, 0.0f));
	}
}
