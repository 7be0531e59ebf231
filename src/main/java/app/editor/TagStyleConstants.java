/*
 * Describes the bold and italic formats as one record each: the CSS attribute and value, the main
 * and alternate HTML tags, and the event codes sent when the format turns on or off. The
 * constructor is private, so ITALIC and BOLD are the only instances.
 */
package app.editor;

import com.lorvoria.editlive.common.TextEvent;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.swing.text.StyleConstants;
import javax.swing.text.html.CSS;
import javax.swing.text.html.HTML;

public final class TagStyleConstants
{
	private final CSS.Attribute cssAttribute;

	private final Object value;

	private final HTML.Tag tag;

	private final HTML.Tag alternateTag;

	private final int offCode;

	private final int onCode;

	/**
	 * Always four entries: tag, alternate tag, CSS attribute and value; used both as the keys to
	 * strip and as the affected keys.
	 */
	private final List<Object> keys;

	/**
	 * Arguments come as on code then off code, so for ITALIC on is ITALIC_UPDATE_ON and off is ITALIC_UPDATE_OFF.
	 */
	private TagStyleConstants(CSS.Attribute cssAttribute, Object value, HTML.Tag tag, HTML.Tag alternateTag, int onCode, int offCode)
	{
		this.cssAttribute = cssAttribute;
		this.value = value;
		this.tag = tag;
		this.alternateTag = alternateTag;
		this.offCode = offCode;
		this.onCode = onCode;
		// Wrapped read-only, so callers sharing a constant cannot change its keys.
		this.keys = Collections.unmodifiableList(Arrays.asList(tag, alternateTag, cssAttribute, value));
	}

	public final CSS.Attribute getCssAttribute()
	{
		return cssAttribute;
	}

	public final Object getValue()
	{
		return value;
	}

	public final HTML.Tag getTag()
	{
		return tag;
	}

	public final HTML.Tag getAlternateTag()
	{
		return alternateTag;
	}

	public final int getOffCode()
	{
		return offCode;
	}

	public final int getOnCode()
	{
		return onCode;
	}

	public final List<Object> getKeys()
	{
		return keys;
	}

	public static final TagStyleConstants ITALIC = new TagStyleConstants(CSS.Attribute.FONT_STYLE, StyleConstants.Italic, HTML.Tag.I, HTML.Tag.EM, TextEvent.ITALIC_UPDATE_ON, TextEvent.ITALIC_UPDATE_OFF);
	public static final TagStyleConstants BOLD = new TagStyleConstants(CSS.Attribute.FONT_WEIGHT, StyleConstants.Bold, HTML.Tag.B, HTML.Tag.STRONG, TextEvent.BOLD_UPDATE_ON, TextEvent.BOLD_UPDATE_OFF);
}
