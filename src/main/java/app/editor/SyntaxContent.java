/*
 * Keeps a short syntax state for every character of a gap buffer holding HTML-like markup, and
 * rescans the whole text after each edit. Each replace lets GapContent apply the edit, then scans
 * from offset 0 and writes a fresh states array through setState. setState compares each index
 * with the array from before the edit to build the changed range. Some transitions go back and
 * reset earlier characters to plain once a construct turns out incomplete or unknown. When
 * anything changed, the listener kit repaints that range, and views read the result through
 * getState.
 */
package app.editor;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;

import javax.swing.text.BadLocationException;
import javax.swing.text.GapContent;

/**
 * Implementation of {@link javax.swing.text.AbstractDocument.Content}
 * interface which tracks token positions so that it can give back the
 * correct state value for any character or range of characters.
 */
final class SyntaxContent extends GapContent
{
	private static final Log log = LogFactory.getLog(SyntaxDocument.class);
	/**
	 * Kit told which offsets to repaint after a rescan; when it is null, replace skips the
	 * repaint.
	 */
	private final SyntaxEditorKit listener;

	public SyntaxContent(final SyntaxEditorKit listener)
	{
		this.listener = listener;
	}

	/**
	 * Temporal buffer for holding character data to determine token type.
	 */
	private StringBuffer tokenBuffer = new StringBuffer();

	/**
	 * Array of tracking data about the state of each character within the document.
	 */
	private short[] states;
	/**
	 * States from before the current edit; setState compares against them so that only indexes
	 * whose state really changed widen the repaint range.
	 */
	private short[] previousStates;
	// Update range
	private int changeStart;
	/**
	 * changeStart and changeEnd are the lowest and highest changed index of the current scan. They
	 * start at Integer.MAX_VALUE and -1, so a scan with no change leaves them there and no repaint
	 * follows.
	 */
	private int changeEnd;

	/**
	 * Returns the state reached after the character before offset, so offset 0 gives 0 and offset
	 * n gives states[n - 1]. Offsets outside 0 to length minus one throw. For "<b", getState(1) is
	 * 5 and getState(2) is 7.
	 */
	public final short getState(final int offset) throws BadLocationException
	{
		if (null == states)
		{
			// Document has not been initialized yet, so no state has been initialized either
			return 0;
		}
		if (offset < 0 || offset >= states.length)
		{
			throw new BadLocationException("Invalid position: " + offset, offset);
		}
		if (offset == 0)
		{
			return 0;
		}
		return states[offset - 1];
	}

	/**
	 * Rescans the whole text on every edit, so the cost grows with the document length, not with
	 * the size of the edit.
	 */
	protected final void replace(final int i, final int j, final Object obj, final int k)
	{
		// The edit is applied first so that the array and gap read below describe the new text.
		super.replace(i, j, obj, k);

		try
		{
			// The update size is the document size
			final char[] chars = (char[]) getArray();
			// The content length is the array size minus the gap; a 16-char array with a gap from
			// 5 to 9 holds 12 characters.
			final int updateSize = chars.length - (getGapEnd() - getGapStart());

			// Update the token mapping
			previousStates = states;
			changeStart = Integer.MAX_VALUE;
			changeEnd = -1;
			states = new short[updateSize];
			// 0 is plain content, 1-4 entities, 5-14 and 22-23 tags, 15-21 comments
			short state = 0;

			// One String copy lets the loop read the text without stepping around the gap.
			final String updateString = getString(0, updateSize);
			for (int offset = 0; offset < updateSize && offset < chars.length; offset++)
			{
				final char c = updateString.charAt(offset);
				// Each case reads one character in the current state and picks the next state,
				// which is stored for this same offset after the switch. Tracing "<b>": '<' gives
				// 5, 'b' gives 7 through stateForChar, and '>' gives 9 through nextState.
				switch (state)
				{
					case 0 :
					{
						switch (c)
						{
							case '<' :
								state = 5;
								break;
							case '&' :
								state = 1;
								break;
							default :
								state = 0;
						}
						break;
					}
					case 1 :
					{
						switch (c)
						{
							case '<' :
								// '<', '&' or whitespace right after '&' means there is no entity,
								// so the lone '&' goes back to plain content.
								setState(offset - 1, (short) 0);
								state = 5;
								break;
							case '&' :
								setState(offset - 1, (short) 0);
								state = 1;
								break;
							case '#' :
								state = 2;
								break;
							default:
							{
								if (Character.isWhitespace(c))
								{
									setState(offset - 1, (short) 0);
									state = 0;
								}
								else
								{
									// A letter after '&' starts a named entity, and the buffer
									// collects the name for matching against HtmlEntities.
									tokenBuffer.setLength(0);
									tokenBuffer.append(c);
									state = 3;
								}
								break;
							}
						}
						break;
					}
					case 2 :
					{
						switch (c)
						{
							case '&' :
								state = 1;
								break;
							case '<' :
								state = 5;
								break;
							case ';' :
								state = 4;
								break;
							// Numeric references accept 'x', the digits and upper-case A to F
							// only. These characters are buffered so that a bad character can
							// reset the whole run.
							case 'x' :
							case '0' :
							case '1' :
							case '2' :
							case '3' :
							case '4' :
							case '5' :
							case '6' :
							case '7' :
							case '8' :
							case '9' :
							case 'F' :
							case 'A' :
							case 'B' :
							case 'C' :
							case 'D' :
							case 'E' :
							{
								tokenBuffer.append(c);
								state = 2;
								break;
							}
							default :
							{
								// Resets the '&', the '#' and any digits collected so far; for
								// "&#12z" that is the four characters before 'z'.
								for (int index = offset - tokenBuffer.length() - 2; index < offset; index++)
								{
									setState(index, (short) 0);
								}
								state = 0;
								break;
							}
						}
						break;
					}
					case 3 :
					{
						switch (c)
						{
							case '<' :
								state = 5;
								break;
							case '&' :
								state = 1;
								break;
							case ';' :
							{
								// ';' ends the name: a name that HtmlEntities.find knows keeps the
								// entity. Otherwise the '&' and the name go back to plain, which
								// for "&zz;" are indexes 0 to 2.
								if (HtmlEntities.find(tokenBuffer.toString()) != null)
								{
									state = 4;
								}
								else
								{
									for (int index = offset - tokenBuffer.length() - 1; index < offset; index++)
									{
										setState(index, (short) 0);
									}
									state = 0;
								}
								break;
							}
							default :
							{
								// A name character is kept only while some entity name starts with
								// the buffered prefix, and the search walks all of getAll for each
								// such character.
								tokenBuffer.append(c);
								final String token = tokenBuffer.toString();
								boolean known = false;
								for (HtmlEntity entity : HtmlEntities.getAll())
								{
									final String ent = entity.name;
									if (ent.startsWith(token))
									{
										known = true;
										break;
									}
								}
								if (known)
								{
									state = 3;
								}
								else
								{
									// With no matching name, the '&' and the earlier name
									// characters are reset. For buffer "aq" at offset 2 these are
									// indexes 0 and 1, and the setState after the switch makes 'q'
									// plain as well.
									for (int index = offset - tokenBuffer.length(); index < offset; index++)
									{
										setState(index, (short) 0);
									}
									state = 0;
								}
								break;
							}
						}
						break;
					}
					case 4 :
					{
						switch (c)
						{
							case '<' :
								state = 5;
								break;
							case '&' :
								state = 1;
								break;
							default :
								state = 0;
						}
						break;
					}
					case 5 :
					{
						switch (c)
						{
							case '<' :
								state = 5;
								break;
							case '&' :
								// Right after '<', '&' turns the '<' plain, '/' marks the '<' as
								// closing-tag state 6 along with the '/', and '>' makes "<>"
								// plain.
								setState(offset - 1, (short) 0);
								state = 1;
								break;
							case '!' :
								state = 15;
								break;
							case '/' :
								setState(offset - 1, (short) 6);
								state = 6;
								break;
							case '>' :
								setState(offset - 1, (short) 0);
								state = 0;
								break;
							default:
								// Any other character starts a tag name (7) or, if it is
								// whitespace, the space before attributes (8).
								state = stateForChar(c);
						}
						break;
					}
					case 6 :
					{
						switch (c)
						{
							case '<' :
								state = 5;
								break;
							case '&' :
								state = 1;
								break;
							case '>' :
								state = 9;
								break;
							default:
								state = stateForChar(c);
						}
						break;
					}
					case 7 :
					{
						// In a tag name, non-space characters stay 7 and whitespace moves to 8.
						// From 8 the next non-space character starts an attribute name (10).
						state = nextState(c, (short) 7);
						break;
					}
					case 8 :
					{
						state = nextState(c, (short) 10);
						break;
					}
					case 9 :
					{
						switch (c)
						{
							case '<' :
								state = 5;
								break;
							case '&' :
								state = 1;
								break;
							default :
								state = 0;
						}
						break;
					}
					// Attribute names switch between 10 and 22 on whitespace, and '=' starts a
					// value (11).
					case 10 :
					case 22 :
					{
						switch (c)
						{
							case '<' :
								state = 5;
								break;
							case '&' :
								state = 1;
								break;
							case '=' :
								state = 11;
								break;
							case '>' :
								state = 9;
								break;
							default :
								if (Character.isWhitespace(c))
									state = 22;
								else
									state = 10;
						}
						break;
					}
					// After '=', '"' opens a quoted value. Other non-space characters go back to
					// 10, so an unquoted value is scanned like a name.
					case 11 :
					case 23 :
					{
						switch (c)
						{

							case '<':
								state = 5;
								break;
							case '&' :
								state = 1;
								break;
							case '"' :
								state = 12;
								break;
							case '>' :
								state = 9;
								break;
							default:
								if (Character.isWhitespace(c))
									state = 23;
								else
									state = 10;
						}
						break;
					}
					case 12 :
					{
						// Inside quotes every character is 13 until a '"' closes the string with
						// 14.
						state = quoteState(c);

						break;
					}
					case 13 :
					{
						state = quoteState(c);

						break;
					}
					case 14 :
					{
						switch (c)
						{
							case '<' :
								state = 5;
								break;
							case '&' :
								state = 1;
								break;
							case '>' :
								state = 9;
								break;
							default :
								// After a closing quote, any other character becomes 8, as though
								// whitespace came before the next attribute.
								state = 8;
						}
						break;
					}
					case 15 :
					{
						switch (c)
						{
							case '<' :
								state = 5;
								break;
							case '&' :
								state = 1;
								break;
							case '-' :
								state = 16;
								break;
							case '>' :
								state = 9;
								break;
							default:
								state = 0;
						}
						break;
					}
					case 16 :
					{
						switch (c)
						{
							case '<' :
								setState(offset - 3, (short) 0);
								setState(offset - 2, (short) 0);
								setState(offset - 1, (short) 0);
								state = 5;
								break;
							case '&' :
								setState(offset - 3, (short) 0);
								setState(offset - 2, (short) 0);
								setState(offset - 1, (short) 0);
								state = 1;
								break;
							case '-' :
								// The second '-' confirms "<!--", so the '<', '!' and first '-'
								// are marked 17 with the comment. Any other character resets those
								// three to plain. Tracing "<!--x-->" gives 5, 15, 16, 17, 18, 19,
								// 20, 21.
								setState(offset - 3, (short) 17);
								setState(offset - 2, (short) 17);
								setState(offset - 1, (short) 17);
								state = 17;
								break;
							default :
								setState(offset - 3, (short) 0);
								setState(offset - 2, (short) 0);
								setState(offset - 1, (short) 0);
								state = 0;
								break;
						}
						break;
					}
					case 17 :
					case 18 :
					{
						// Inside a comment only '-' matters, and "--" followed by '>' closes it.
						// Any other character returns to 18, so '<' and '&' have no effect until
						// the comment ends.
						switch (c)
						{
							case '-' :
								state = 19;
								break;
							default :
								state = 18;
						}
						break;
					}
					case 19 :
					{
						switch (c)
						{
							case '-' :
								state = 20;
								break;
							default :
								state = 18;
						}
						break;
					}
					case 20 :
					{
						switch (c)
						{
							case '>' :
								state = 21;
								break;
							default :
								state = 18;
						}
						break;
					}
					case 21 :
					{
						switch (c)
						{
							case '<' :
								state = 5;
								break;
							case '&' :
								state = 1;
								break;
							default :
								state = 0;
						}
						break;
					}
					default:
					{
						throw new IllegalStateException("Unknown state.");
					}
				}
				// Stored after the switch, so this character gets its own state even after a reset
				// of earlier indexes.
				setState(offset, state);
			}
			// The repaint covers only the span from the first to the last changed index, and
			// happens only if some index changed.
			if (changeStart < Integer.MAX_VALUE && changeEnd >= 0 && listener != null)
				listener.repaintRange(changeStart, changeEnd);
		}
		catch (BadLocationException ex)
		{
			log.error("Failed to update syntax coloring.", ex);
			// replace cannot declare BadLocationException, so a failed getString is logged and
			// rethrown unchecked.
			throw new RuntimeException();
		}
	}

	/**
	 * Writes one state and widens the changed range when the index is new or its state differs
	 * from before the edit. Indexes beyond the old array always count as changed.
	 */
	private void setState(final int idx, final short state)
	{
		states[idx] = state;
		if (previousStates == null || previousStates.length <= idx || state != previousStates[idx])
		{
			changeStart = Math.min(idx, changeStart);
			changeEnd = Math.max(idx, changeEnd);
		}
	}

	/**
	 * Chooses the state after '<' or "</": whitespace gives 8, and anything else clears the buffer
	 * and starts a tag name (7).
	 */
	private short stateForChar(final char c)
	{
		if (Character.isWhitespace(c))
		{
			return 8;
		}
		tokenBuffer.setLength(0);
		return 7;

	}

	/**
	 * Shared step for tag names and the space after them. '<', '&' and '>' leave the tag state,
	 * whitespace gives 8, and other characters give the caller's default: 7 stays in a name, 10
	 * starts an attribute.
	 */
	private static short nextState(final char c, final short defaultState)
	{
		switch (c)
		{
			case '<':
				return 5;
			case '&' :
				return 1;
			case '>' :
				return 9;
			default :
				if (Character.isWhitespace(c))
					return 8;
				return defaultState;
		}
	}

	private static short quoteState(final char c)
	{
		switch (c)
		{
			case '"' :
				return 14;
			default:
				return 13;
		}
	}
}
