/*
 * Renders an image element as a text label instead of a picture: the element's SRC attribute is
 * read as a string and drawn into an ARGB buffer as a pale yellow box with a dark drop shadow and
 * a black outline. A small set of marker values get a plain rectangle, and every other value gets
 * a tag shape with pointed ends. The buffer is handed to the superclass through its image fields.
 * changedUpdate re-reads the attribute before the superclass reacts, so the next loadImage draws
 * the new text.
 */
package app.editor;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.image.BufferedImage;

import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.text.Element;
import javax.swing.text.ViewFactory;
import javax.swing.text.html.HTML;

public class TooltipImageView extends ImageElementView {

	private static final Color BACKGROUND = new Color(255, 252, 215);
	private static final Font LABEL_FONT = new Font("sansserif", Font.PLAIN, 12);

	protected String source;
	private boolean specialSource;

	public TooltipImageView(final Element elem) {

		super(elem, false);
		readSource();
	}

	private void readSource() {

		final Object object = getElement().getAttributes().getAttribute(HTML.Attribute.SRC);
		if (object instanceof String) {

			source = (String) object;
			// A rectangle is chosen only for the exact values "%", "!", "?", "#" and "{%}" and for
			// any value starting with "WCM" or "/WCM".
			specialSource = "%".equals(source) || "!".equals(source) || "?".equals(source)
					|| "#".equals(source) || source.startsWith("WCM") || source.startsWith("/WCM")
					|| "{%}".equals(source);

		} else {

			// A missing or non-string SRC yields an empty label, so only the padding and the shape
			// are drawn.
			source = "";
		}
	}

	@Override
	public void loadImage() {

		final Component c = getContainer();
		// Font metrics come from the container's toolkit, so without a container the image is left
		// as it was.
		if (c != null) {

			final String label = source;

			final FontMetrics fontMetrics = c.getToolkit().getFontMetrics(LABEL_FONT);
			final int width = SwingUtilities.computeStringWidth(fontMetrics, label);
			final int height = fontMetrics.getHeight() + 1;
			// The 14 pixels of padding leave 7 on the left for the text start. For example, a
			// 30-pixel label gives totalWidth 44, a shape ending at 42 and a shadow, shifted by 2,
			// ending at 44.
			final int totalWidth = width + 14;

			final BufferedImage buffer = ImageUtils.createBufferedImage(totalWidth, height,
					BufferedImage.TYPE_INT_ARGB_PRE);

			final Graphics2D g2D = buffer.createGraphics();
			g2D.setFont(LABEL_FONT);
			GraphicsUtil
					.fillRectangleColor(g2D, 0, 0, totalWidth, height, GraphicsUtil.TRANSPARENT);

			final Shape fill;
			if (specialSource) {

				// The shape is 2 pixels smaller than the buffer on each axis so that the shadow
				// drawn at offset (2, 2) still fits inside it.
				fill = new Rectangle(0, 0, totalWidth - 2, height - 2);

			} else {

				final Polygon polygon = new Polygon();
				// Both points ends sit at mid-height, with 5-pixel slants to the top and bottom
				// edges.
				polygon.addPoint(0, (height - 2) / 2);
				polygon.addPoint(5, 0);
				polygon.addPoint(totalWidth - 2 - 5, 0);
				polygon.addPoint(totalWidth - 2, (height - 2) / 2);
				polygon.addPoint(totalWidth - 2 - 5, height - 2);
				polygon.addPoint(5, height - 2);
				polygon.addPoint(0, (height - 2) / 2);
				fill = polygon;
			}

			// The order matters: the shadow goes down first, then the fill covers all of it except
			// the offset strip, and then the outline is drawn on top.
			g2D.setColor(Color.darkGray);
			g2D.translate(2, 2);
			g2D.fill(fill);
			g2D.translate(-2, -2);
			g2D.setColor(BACKGROUND);
			g2D.fill(fill);
			g2D.setColor(Color.black);
			g2D.draw(fill);
			// The baseline sits a third of the height above the bottom; for a height of 16 it is
			// at 16 - 5 = 11.
			g2D.drawString(label, 7, height - height / 3);

			// These inherited fields make the superclass treat the drawn buffer as a loaded image
			// that has not failed.
			image = buffer;
			imgLoaded = true;
			failed = false;
		}
	}

	@Override
	public void changedUpdate(final DocumentEvent e, final Shape a, final ViewFactory f) {

		readSource();
		super.changedUpdate(e, a, f);
	}
}
