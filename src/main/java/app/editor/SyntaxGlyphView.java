/*
 * Paints one run of text in colors taken from the per-character syntax states of a SyntaxDocument.
 * paint fills the background and lets a layered highlighter paint. Input-method composed text is
 * left to GlyphView; other text the view paints itself. When the selected-text color differs from
 * the foreground, highlighted parts are drawn in that color and the rest goes through paintStates.
 * paintStates splits text into runs by state and colors them with colorFor, and paintRange draws
 * each run plus any underline or strike-through.
 */
package app.editor;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;

import java.awt.Color;
import java.awt.Container;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.Shape;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Element;
import javax.swing.text.GlyphView;
import javax.swing.text.Highlighter;
import javax.swing.text.JTextComponent;
import javax.swing.text.LayeredHighlighter;
import javax.swing.text.Segment;
import javax.swing.text.StyleConstants;
import javax.swing.text.View;

public class SyntaxGlyphView extends GlyphView
{
	private static final Log log = LogFactory.getLog(SyntaxGlyphView.class);

	/**
	 * The colors are static and shared by all views; colorFor maps state groups to them, and state
	 * 0 keeps the component's foreground.
	 */
	private static Color markupColor = Color.darkGray;
	private static Color stringColor = new Color(0, 100, 0);
	private static Color tagColor = Color.blue;
	private static Color attributeColor = Color.blue;
	private static Color valueColor = Color.red;
	private static Color textColor = new Color(0, 0, 128);
	private static Color spaceColor = textColor;
	private static Color entityColor = Color.red;

	/**
	 * Per-offset start and end marks of highlights in this view, reused between paints and
	 * replaced only when a longer view needs more room.
	 */
	private byte[] highlightCounts;

	public SyntaxGlyphView(Element elem)
	{
		super(elem);
	}

	/**
	 * Paints the Syntax colored View.
	 */
	public void paint(final Graphics graphics, final Shape shape)
	{
		// checkPainter makes sure a glyph painter exists before any range is painted.
		checkPainter();

		Container container = getContainer();
		final int p0 = getStartOffset();
		final int p1 = getEndOffset();
		Rectangle r = ViewUtils.toRectangle(shape);

		Color bg = getBackground();
		Color normalFg = getForeground();
		if (bg != null)
		{
			GraphicsUtil.fillRectangleBounds(graphics, r, bg);
		}

		if (container instanceof JTextComponent)
		{
			JTextComponent tc = (JTextComponent) container;
			Highlighter h = tc.getHighlighter();
			if (h instanceof LayeredHighlighter)
			{
				((LayeredHighlighter) h).paintLayeredHighlights(graphics, p0, p1, shape, tc, this);
			}
		}

		boolean painted = false;
		AttributeSet attr = getElement().getAttributes();
		// Text still being composed by an input method is painted by GlyphView itself, without
		// syntax colors.
		boolean isComposedTextElement = (attr != null && attr.isDefined(StyleConstants.ComposedTextAttribute));
		if (isComposedTextElement)
		{
			super.paint(graphics, shape);
			painted = true;
		}

		// normal foreground/background, no squiggles around IM composited text.
		if (!painted)
		{
			if (container instanceof JTextComponent)
			{
				JTextComponent tc = (JTextComponent) container;
				Color selFG = tc.getSelectedTextColor();
				// Highlights are drawn in a separate color only when the selected-text color
				// differs from the normal foreground.
				if (selFG != null && !selFG.equals(normalFg))
				{
					Highlighter.Highlight[] hs = tc.getHighlighter().getHighlights();
					if (hs.length != 0)
					{
						boolean initedHighlightCounts = false;
						int hitCount = 0;

						for (Highlighter.Highlight h : hs)
						{
							int hStart = h.getStartOffset();
							int hEnd = h.getEndOffset();
							if (hStart > p1 || hEnd < p0)
							{
								// Skip highlight that doesn't intersect with text
								continue;
							}
							// A highlight covering the whole view paints all of it in the selected
							// color and ends the search.
							if (hStart <= p0 && hEnd >= p1)
							{
								paintRange(graphics, shape, selFG, p0, p1);
								painted = true;
								break;
							}
							// Must intersect.
							if (!initedHighlightCounts)
							{
								// One longer than the view, so that an end mark at index p1 - p0
								// still fits.
								int textLength = p1 - p0 + 1;
								// Set counts back to 0
								if (highlightCounts == null || textLength > highlightCounts.length)
								{
									highlightCounts = new byte[textLength];
								}
								else
								{
									for (int cntr = 0; cntr < textLength; cntr++)
									{
										highlightCounts[cntr] = 0;
									}
								}
								initedHighlightCounts = true;
							}
							int start = Math.max(p0, hStart);
							int end = Math.min(p1, hEnd);
							paintRange(graphics, shape, selFG, start, end);
							// The overlap is painted at once, then marked +1 at its start and -1
							// at its end so that the loop below can find the text outside every
							// highlight.
							highlightCounts[start - p0]++;
							highlightCounts[end - p0]--;
							hitCount++;
						}
						// Should only make it here if hitCount is > 0 and
						// painted is false
						if (!painted && hitCount > 0)
						{
							int last = 0;
							int maxCounter = p1 - p0;
							// Skips offsets with no mark and paints the unhighlighted stretch from
							// last by state. It then adds marks until the running sum is back to
							// 0, stepping over a highlighted stretch. For p0 = 10, p1 = 20 and one
							// highlight from 13 to 16 (marks at 3 and 6), it paints 10 to 13 by
							// state, steps to 6, then paints 16 to 20 by state.
							for (int counter = -1; counter++ < maxCounter;)
							{
								while (counter < maxCounter &&
									   highlightCounts[counter] == 0)
								{
									counter++;
								}
								if (last != counter)
								{
									paintStates(graphics, shape, normalFg,
											   p0 + last, p0 + counter);
								}
								int runHits = 0;
								while (counter < maxCounter)
								{
									runHits += highlightCounts[counter];
									if (runHits != 0)
									{
										counter++;
									}
									else
									{
										break;
									}
								}
								last = counter;
							}
							painted = true;
						}
					}
				}
			}
		}
		if (!painted)
		{
			// Without highlight coloring the whole view is painted by state.
			paintStates(graphics, shape, normalFg, p0, p1);
		}
	}

	/**
	 * Splits start to end into runs of equal state read from the document and paints each run in
	 * its state's color. A BadLocationException is logged and stops painting.
	 */
	private void paintStates(final Graphics graphics, final Shape shape,
							  final Color defaultColor,
							  final int start, final int end)
	{
		SyntaxDocument doc = (SyntaxDocument) getDocument();
		try
		{
			short state = 0;
			int last = start;
			for (int offset = start; offset < end; offset++)
			{
				short nextState = doc.getState(offset);
				// getState(offset) describes the character before offset, so a new run starts at
				// offset - 1, but not before start. The previous run is painted up to offset, so
				// neighbouring paints share one character, which the later paint draws.
				if (nextState != state)
				{
					Color nextColor = colorFor(state, defaultColor);
					if (offset - 1 >= last)
					{
						paintRange(graphics, shape, nextColor, last, offset);
					}
					state = nextState;
					last = Math.max(start, offset - 1);
				}
			}
			// The last run is painted up to end in the color of the last state read.
			if (last < end)
			{
				paintRange(graphics, shape, colorFor(state, defaultColor), last, end);
			}
		}
		catch (BadLocationException e)
		{
			log.error("Unable to get text color mode", e);
		}
	}

	private static Color colorFor(short mode, Color defaultColor)
	{
		// Groups match the scanner's states: 1 to 4 entity, 5, 6 and 9 tag marks, 7 tag name, 8
		// space in a tag, 10 and 22 attribute name, 11 and 23 value, 12 to 14 quoted string, and
		// 15 to 21 comment.
		switch (mode)
		{
			case 0:
			{
				return defaultColor;
			}
			case 1:
			case 2:
			case 3:
			case 4:
				return entityColor;
			case 5:
			case 6:
			case 9:
				return tagColor;
			case 7:
				return textColor;
			case 8:
				return spaceColor;
			case 10:
			case 22:
				return attributeColor;
			case 11:
			case 23:
				return valueColor;
			case 12:
			case 13:
			case 14:
				return stringColor;
			case 15:
			case 16:
			case 17:
			case 18:
			case 19:
			case 20:
			case 21:
				return markupColor;

			default:
				log.debug("Not handled: " + mode);
		}
		// Unhandled states are logged at debug level and drawn red.
		return Color.red;
	}

	private void paintRange(final Graphics graphics, final Shape shape,
							 final Color color,
							 final int start, final int end)
	{
		// Without a glyph painter this range is not drawn.
		GlyphView.GlyphPainter painter = getGlyphPainter();
		if (painter == null)
		{
			log.warn("SyntaxGlyphView painter is null, aborting paint");
			return;
		}

		int adjEnd = end;
		graphics.setColor(color);
		painter.paint(this, graphics, shape, start, end);
		boolean underline = isUnderline();
		boolean strike = isStrikeThrough();
		if (underline || strike)
		{
			Rectangle alloc = ViewUtils.toRectangle(shape);
			View parent = getParent();
			// When the range ends where the parent view ends, trailing whitespace is left out of
			// the line width; for "ab  " the line covers only "ab".
			if (parent != null && parent.getEndOffset() == end)
			{
				// strip whitespace
				Segment s = getText(start, end);
				while (s.count > 0 && Character.isWhitespace(s.array[s.offset + s.count - 1]))
				{
					adjEnd--;
					s.count--;
				}
			}
			int x = alloc.x;
			int p0 = getStartOffset();
			if (p0 != start)
			{
				// Lines start at the x of start, measured from the view's first offset.
				x += (int) painter.getSpan(this, p0, start, getTabExpander(), x);
			}
			int width = (int) painter.getSpan(this, start, adjEnd, getTabExpander(), x);
			// The baseline is the bottom of the allocation minus the descent. The underline sits
			// one pixel below it and the strike-through 30 percent of the ascent above it.
			int height = alloc.y + alloc.height - (int) painter.getDescent(this);
			if (underline)
			{
				graphics.drawLine(x, height + 1, x + width, height + 1);
			}
			if (strike)
			{
				int sOffset = (int) (painter.getAscent(this) * .3f);
				graphics.drawLine(x, height - sOffset, x + width, height - sOffset);
			}
		}
	}
}
