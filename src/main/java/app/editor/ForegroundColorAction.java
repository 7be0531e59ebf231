/*
 * Sets the text color through the shared character format flow, either as a FONT tag color or as a
 * CSS color inside a SPAN. It also reports the color at the caret as a hex string. The color and
 * the tag mode are fixed at construction and used by applyTo.
 */
package app.editor;

import com.lorvoria.editlive.common.ElementUtils;
import com.lorvoria.editlive.common.TextEvent;
import com.lorvoria.editlive.java2.editor.EditorDocument;
import com.lorvoria.editlive.java2.editor.RuleSource;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import javax.swing.text.AttributeSet;
import javax.swing.text.Element;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.html.CSS;
import javax.swing.text.html.HTML;

public final class ForegroundColorAction extends CharacterFormatAction
{
	/**
	 * Color string as given, written in both HTML and CSS form; null when built with the
	 * no-argument constructor.
	 */
	private String color;
	/**
	 * False by default; true writes the color on a FONT tag instead of a SPAN.
	 */
	private boolean useFontTag;

	private ForegroundColorAction(String color)
	{
		this.color = color;
	}

	public ForegroundColorAction()
	{
	}

	public ForegroundColorAction(String color, boolean useFontTag)
	{
		this(color);
		this.useFontTag = useFontTag;
	}

	@Override
	protected final boolean matches(AttributeSet atts)
	{
		// Always false, so every path of apply adds the color and none calls removeFrom.
		return false;
	}

	/**
	 * Looks in the input attributes, then the character element at the caret, then the paragraph
	 * element, and falls back to black; with nothing set it returns the hex form of black.
	 */
	public static String currentColor(EditLivePane pane)
	{
		EditorDocument document = (EditorDocument)pane.getDocument();

		int caretPosition = pane.getCaretPosition();
		Color color = (Color)pane.getInputAttributes().getAttribute(StyleConstants.Foreground);
		if (color == null)
			color = findColor(pane, document.getCharacterElement(caretPosition));
		if (color == null)
			color = findColor(pane, document.getParagraphElement(caretPosition));
		if (color == null)
			color = Color.black;
		return HexColors.toHexString(color);
	}

	private static Color findColor(EditLivePane pane, Element element)
	{
		return (Color)ElementUtils.getStyleAttribute(StyleConstants.Foreground, pane, element);
	}

	@Override
	protected final void applyTo(MutableAttributeSet atts)
	{
		MutableAttributeSet spanAttributes;
		if (useFontTag)
		{
			// In font mode an existing FONT entry is reused, so its other attributes stay, and the
			// same color is also added as CSS on atts.
			spanAttributes = (MutableAttributeSet)atts.getAttribute(HTML.Tag.FONT);
			if (spanAttributes == null)
			{
				spanAttributes = new AttributeSetImpl();
				atts.addAttribute(HTML.Tag.FONT, spanAttributes);
			}
			spanAttributes.addAttribute(HTML.Attribute.COLOR, color);
			RuleSource styleSheet = (RuleSource)getEditorDocument().getStyleSheet();
			styleSheet.addCSSAttributeFromHTML(atts, CSS.Attribute.COLOR, color);
		}
		else
		{
			// In span mode the SPAN entry is taken off atts, its old CSS color is removed, the new
			// color is added and the span is put back; atts itself also gets the CSS color.
			spanAttributes = (MutableAttributeSet)atts.getAttribute(HTML.Tag.SPAN);
			atts.removeAttribute(HTML.Tag.SPAN);
			if (spanAttributes == null)
			{
				spanAttributes = new AttributeSetImpl();
			}
			else
			{
				spanAttributes = AttributeCopier.copyOf(spanAttributes);
				spanAttributes.removeAttribute(CSS.Attribute.COLOR);
				atts.removeAttribute(HTML.Tag.SPAN);
			}
			RuleSource styleSheet = (RuleSource)getEditorDocument().getStyleSheet();
			styleSheet.addCSSAttribute(spanAttributes, CSS.Attribute.COLOR, color);
			atts.addAttribute(HTML.Tag.SPAN, spanAttributes);
			styleSheet.addCSSAttribute(atts, CSS.Attribute.COLOR, color);
		}
	}

	@Override
	protected final void removeFrom(MutableAttributeSet atts)
	{
	}

	@Override
	protected final List<?> getAffectedKeys()
	{
		// Names both the HTML and the CSS color key as affected; the list grows past its initial
		// capacity of one.
		final List<Object> tagList = new ArrayList<Object>(1);
		tagList.add(HTML.Attribute.COLOR);
		tagList.add(CSS.Attribute.COLOR);
		return tagList;
	}

	@Override
	public final Collection<TextEvent> createEvents(EditLivePane editor)
	{
		// One FONT_COLOR_UPDATE event carrying currentColor.
		return Collections.singleton(EventFactory.create(TextEvent.FONT_COLOR_UPDATE, currentColor(editor)));
	}
}
