/*
 * Finds the value of one CSS attribute shared by the selected elements, giving an empty string
 * when they differ. One element is treated as linear, and so are two elements when the first is a
 * leaf touching the selection end; a linear selection is passed to the given single resolver.
 * Otherwise the style attributes of the qualifying elements are merged value by value.
 */
package app.editor;

import com.lorvoria.editlive.java2.editor.EditorDocument;
import com.lorvoria.editlive.java2.editor.RuleSource;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.swing.text.AttributeSet;
import javax.swing.text.Element;
import javax.swing.text.html.CSS;

public abstract class StyleValueResolver extends CharacterFormatAction
{
	public static String getCommonStyleValue(
		EditLivePane pane,
		CSS.Attribute attribute,
		StyleValueSource singleResolver)
	{
		EditorCaret caret = (EditorCaret)pane.getCaret();
		Collection<Element> selected = caret.getSelectedElements();
		boolean linear = false;
		if (selected.size() == 2)
		{
			// two elements count as one when the first is a leaf that starts or ends at the selection end
			int max = Math.max(caret.getDot(), caret.getMark());
			Element e = selected.iterator().next();
			linear = e.isLeaf() && ((e.getEndOffset() == max) || (e.getStartOffset() == max));
		}
		else
		{
			linear = selected.size() == 1;
		}

		if (linear)
		{
			// The result of accepts is not checked; getValue is returned either way.
			singleResolver.accepts(pane);
			return singleResolver.getValue();
		}
		List<AttributeSet> attributeSets = new ArrayList<AttributeSet>(selected.size());
		EditorDocument document = pane.getLorvoriaDocument();
		RuleSource styleSheet = (RuleSource)document.getStyleSheet();
		for (Element element : selected)
		{
			int offset = element.getStartOffset();
			Element character = document.getCharacterElement(offset);
			Element parent = element.getParentElement();
			// Only elements whose paragraph is in a caption, or whose first character run ends
			// before its parent does, add an attribute set; the others are skipped.
			boolean cellContent = TableUtils.isParagraphInCaption(document, offset)
				|| (parent != null && character.getEndOffset() != parent.getEndOffset());
			if (cellContent)
			{
				attributeSets.add(styleSheet.getOrCreateStyleAttributes(character));
			}
		}
		return mergeValues(attributeSets, attribute);
	}

	/**
	 * Returns null for an empty list, the shared value when all agree, and an empty string
	 * otherwise; 12pt and 12pt give 12pt, 12pt and 14pt give an empty string, and a first element
	 * without the value gives an empty string for the whole list.
	 */
	private static String mergeValues(List<AttributeSet> styleAttributes, CSS.Attribute attr)
	{
		String result = null;
		for (AttributeSet atts : styleAttributes)
		{
			// An element without the value has none in common with the others.
			final Object value = attr == CSS.Attribute.FONT_SIZE ? FontSizeFormat.readFontSize(atts) : atts.getAttribute(attr);
			String current = value == null ? "" : value.toString();
			// if undecided
			if (result == null)
			{
				result = current;
			}
			// if decided same as previous selected
			else if (result.equals(current))
			{
			}
			// already mixed, stays empty
			else if (result.isEmpty())
			{
			}
			// values differ
			else
			{
				result = "";
			}
		}
		return result;
	}
}
