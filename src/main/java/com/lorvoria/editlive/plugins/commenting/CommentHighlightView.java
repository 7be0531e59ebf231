package com.lorvoria.editlive.plugins.commenting;

import app.editor.BaseViewAnnotation;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.Stroke;

import javax.swing.text.View;

/**
 * Simple view which just paints a highlight around the dummy image which
 * represents the comment.
 */
public class CommentHighlightView extends BaseViewAnnotation {

	/** Means of getting the users comment color. */
	private final CommentRangeManager commentManager;

	/** Color of the highlight. */
	private Color highlightColor;

	/**
	 * Create a new comment highlighter view. Ensure that it is initialised using a comment
	 * range manager.
	 */
	public CommentHighlightView(final Object commentManager) {

		this.commentManager = (CommentRangeManager) commentManager;
	}

	@Override
	public void paint(final Graphics g, final Shape shape) {

		// Nothing is painted until setPropertiesFromAttributes has supplied a color.
		if (highlightColor != null) {

			final Graphics2D g2 = (Graphics2D) g;
			final Rectangle bounds = shape == null ? null : shape instanceof Rectangle ? (Rectangle) shape : shape.getBounds();

			// Alpha 50 out of 255 gives a translucent fill over the image; the outline then uses
			// the opaque color.
			g2.setColor(new Color(highlightColor.getRed(), highlightColor.getGreen(), highlightColor.getBlue(), 50));
			g2.fill(bounds);

			g2.setColor(highlightColor);

			// The caller's stroke is restored in finally, so a 3-pixel stroke never leaks into
			// later painting.
			final Stroke oldStroke = g2.getStroke();
			try {

				g2.setStroke(new BasicStroke(3));
				g2.draw(bounds);

			} finally {

				g2.setStroke(oldStroke);
			}
		}
	}

	@Override
	public void setPropertiesFromAttributes(final View view) {

		this.highlightColor = commentManager.getCommentColor(view.getElement());
	}
}
