package app.editor;

import com.lorvoria.editlive.java2.editor.RuleSource;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.Stroke;

import javax.swing.text.BadLocationException;
import javax.swing.text.GlyphView;
import javax.swing.text.JTextComponent;
import javax.swing.text.Position;
import javax.swing.text.TabExpander;

/**
 * Render track change ranges as strikethrough etc, in their assigned color.
 */
public final class TrackChangesGlyphPainter extends GlyphView.GlyphPainter {

	/**
	 * Both strokes are static, so every instance of the painter shares them.
	 */
	private static Stroke dashedStroke;
	private static Stroke solidStroke;

	private final RuleSource changeTracker;
	private final GlyphView.GlyphPainter delegate;

	static {
		solidStroke = new BasicStroke( 1.0F );
		// The dashed underline is drawn as 3-unit dashes separated by 3-unit gaps, with the
		// pattern starting at phase 0.
		dashedStroke = new BasicStroke( 1.0F, BasicStroke.CAP_SQUARE, BasicStroke.JOIN_MITER, 10.0F, new float[]{ 3.0F, 3.0F }, 0.0F );
	}

	/**
	 * Create a new renderer that leaves the actual rendering of the glyphs to the {@code delegate} painter
	 * and takes the change ranges and their decorations from {@code styleSheet}.
	 * {@see RuleSource#getChangePoints},
	 * {@see RuleSource#hasStrikeThroughInRange},
	 * {@see RuleSource#hasUnderlineInRange},
	 * {@see RuleSource#hasDashedUnderlineInRange},
	 * {@see RuleSource#hasColorInRange}
	 */
	public TrackChangesGlyphPainter( RuleSource styleSheet, GlyphView.GlyphPainter delegate ) {
		changeTracker = styleSheet;
		this.delegate = delegate;
	}

	/**
	 * Render the attributes of interest in the specified range.
	 */
	public final void paint(GlyphView glyphView, Graphics g, Shape shape, int startOffset, int endOffset) {
		// This color is used for two things: it is restored after painting, and it is compared by
		// identity with the host's selected-text color to detect selected text.
		Color savedColor = g.getColor();

		// Paint the segments using the appropriate color and formatting
		int[] changePoints = changeTracker.getChangePoints( startOffset, endOffset );
		int startPos = startOffset;
		float segX = shape.getBounds().x;
		// When only part of the view is painted, the first segment begins after the width of the
		// text that precedes the painted range in the view.
		if ( startOffset != glyphView.getStartOffset() ) {
			// the painted range does not start at the start of the view
			segX += delegate.getSpan( glyphView, glyphView.getStartOffset(), startOffset, null, 0.0F );
		}
		// Each change point ends one segment and starts the next, and segX carries the running x
		// position across them. For example, offsets 10..20 with change points {13, 17} are
		// painted as 10-13, 13-17 and 17-20.
		for (int changePoint : changePoints) {
			segX = paintSegment( glyphView, (java.awt.Graphics2D)g, shape, savedColor, startPos, changePoint, segX );
			startPos = changePoint;
		}
		// The last segment runs from the final change point to endOffset. With no change points,
		// it covers the whole range.
		paintSegment( glyphView, (java.awt.Graphics2D)g, shape, savedColor, startPos, endOffset, segX );

		// restore the original color
		if ( g.getColor() != savedColor ) {
			g.setColor( savedColor );
		}
	}

	/**
	 * Paint a segment with the appropriate color and formatting, then return the x-location at the end of
	 * the segment.  The color is determined by the range and underlying style sheet which the GlyphView is
	 * being rendered against.
	 */
	private float paintSegment( GlyphView glyphView, Graphics2D g, Shape shape, Color originalColor, int startPos, int endPos, float segX ) {

		// get the bounds of the segment and if it is to be decorated
		float endX = segX + delegate.getSpan(glyphView, startPos, endPos, null, segX);
		// the style sheet is queried up to the last character, unless the segment is a single character
		int queryEnd = (startPos == endPos - 1) ? endPos : endPos - 1;
		boolean strikeThrough = changeTracker.hasStrikeThroughInRange( startPos, queryEnd );
		boolean underline = changeTracker.hasUnderlineInRange( startPos, queryEnd );
		boolean dashedUnderline = changeTracker.hasDottedUnderlineInRange( startPos, queryEnd );
		boolean colored = changeTracker.hasListItemSymbolInRange( startPos, queryEnd );

		// set the color
		JTextComponent host = (JTextComponent) glyphView.getContainer();
		// Text painted in the host's selected-text color keeps that color and is never recolored
		// by the change tracker.
		boolean isSelected = (host != null) && (originalColor == host.getSelectedTextColor());
		Color segColor = originalColor;
		// The range color is applied to the text when it has a strikethrough or underline, or when
		// it has neither a dashed underline nor a color flag. A segment flagged only with a dashed
		// underline or a color keeps the original text color.
		final boolean element = strikeThrough || underline || !( dashedUnderline || colored );
		if ( element && !isSelected ) {
			segColor = changeTracker.getColorForRange( startPos, queryEnd );
			if ( segColor == null ) {
				segColor = originalColor;
			}
		}
		// The color must be set before the delegate paints, so the glyphs are drawn in it.
		g.setColor( segColor );

		// render the text using the base class
		delegate.paint( glyphView, g, shape, startPos, endPos );

		// Paint the line if needed
		if ( strikeThrough || underline || dashedUnderline ) {
			Rectangle alloc = shape.getBounds();
			// The baseline is the bottom of the allocation minus the descent.
			int baseline = alloc.y + alloc.height - (int) getDescent( glyphView );
			// The line color is looked up again without checking selection, so decoration lines
			// use the range color even over selected text.
			segColor = changeTracker.getColorForRange( startPos, queryEnd );
			if ( segColor == null ) {
				segColor = originalColor;
			}
			g.setColor( segColor );
			// Only one line is drawn per segment. Strikethrough takes precedence over a solid
			// underline, which takes precedence over a dashed one.
			if ( strikeThrough ) {
				// The strikethrough sits 30% of the ascent above the baseline. For example, an
				// ascent of 10 puts it 3 pixels above.
				int strikeOutY = baseline - (int) (getAscent( glyphView ) * 0.3F);
				g.drawLine( (int) segX, strikeOutY, (int) endX, strikeOutY );
			} else if ( underline ) {
				drawStrokedLine( g, segX, endX, baseline, solidStroke );
			} else {
				drawStrokedLine( g, segX, endX, baseline, dashedStroke );
			}
		}

		// The returned end x becomes the start x of the next segment.
		return endX;
	}

	/**
	 * Draw a line with a specific stroking size
	 */
	private static void drawStrokedLine( Graphics2D g2, float segX, float endX, int baseline, Stroke stroke ) {
		// The previous stroke is restored afterwards so later painting on this Graphics is
		// unaffected.
		Stroke savedStroke = g2.getStroke();
		g2.setStroke( stroke );
		// Underlines are drawn 3 pixels below the baseline.
		int y1 = baseline + 3;
		g2.drawLine( (int) segX, y1, (int) endX, y1 );
		g2.setStroke( savedStroke );
	}

	/**
	 * Delegate implementation here to satisfy the GlyphPainter interface
	 */
	public final boolean equals( Object obj ) {
		// Equality and hash code both follow the delegate.
		return delegate.equals( obj );
	}

	/**
	 * Delegate implementation here to satisfy the GlyphPainter interface
	 */
	public final float getAscent(GlyphView glyphView) {
		return delegate.getAscent( glyphView );
	}

	/**
	 * Delegate implementation here to satisfy the GlyphPainter interface
	 */
	public final int getBoundedPosition(GlyphView glyphView, int pos, float x, float len) {
		return delegate.getBoundedPosition( glyphView, pos, x, len );
	}

	/**
	 * Delegate implementation here to satisfy the GlyphPainter interface
	 */
	public final float getDescent(GlyphView glyphView) {
		return delegate.getDescent( glyphView );
	}

	/**
	 * Delegate implementation here to satisfy the GlyphPainter interface
	 */
	public final float getHeight(GlyphView glyphView) {
		return delegate.getHeight( glyphView );
	}

	/**
	 * Delegate implementation here to satisfy the GlyphPainter interface
	 */
	public final int getNextVisualPositionFrom(GlyphView glyphView, int pos, Position.Bias b, Shape alloc, int direction, Position.Bias[] biasRet) throws BadLocationException {
		return delegate.getNextVisualPositionFrom( glyphView, pos, b, alloc, direction, biasRet );
	}

	/**
	 * Returns this painter, which is used for every range.
	 */
	public final GlyphView.GlyphPainter getPainter(GlyphView v, int p0, int p1) {
		// Returning this keeps the GlyphView painting through this wrapper rather than through a
		// painter obtained from the delegate.
		return this;
	}

	/**
	 * Delegate implementation here to satisfy the GlyphPainter interface
	 */
	public final float getSpan( GlyphView glyphView, int p0, int p1, TabExpander e, float x ) {
		return delegate.getSpan( glyphView, p0, p1, e, x );
	}

	/**
	 * Delegate implementation here to satisfy the GlyphPainter interface
	 */
	public final int hashCode() {
		return delegate.hashCode();
	}

	/**
	 * Delegate implementation here to satisfy the GlyphPainter interface
	 */
	public final Shape modelToView(GlyphView glyphView, int pos, Position.Bias bias, Shape alloc) throws BadLocationException {
		return delegate.modelToView( glyphView, pos, bias, alloc );
	}

	/**
	 * Delegate implementation here to satisfy the GlyphPainter interface
	 */
	public final String toString() {
		return "TrackChangesGlyphPainter delegating to: " + delegate.toString();
	}

	/**
	 * Delegate implementation here to satisfy the GlyphPainter interface. A point past the view's
	 * last character maps before it, as in GlyphPainter1: GlyphPainter2 means to, but compares an
	 * index counted from the view's start with its end offset, so a click right of a paragraph's
	 * end gave the next paragraph's start.
	 */
	public final int viewToModel(GlyphView glyphView, float x, float y, Shape alloc, Position.Bias[] biasReturn) {
		return Math.min( delegate.viewToModel( glyphView, x, y, alloc, biasReturn ), glyphView.getEndOffset() - 1 );
	}
}
