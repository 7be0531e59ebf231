/*
 * Toggles a single HTML tag on text and tests for it by the tag key alone. Unlike the base class,
 * its isApplied reads the pane's input attributes, so isTagApplied answers for text typed at the
 * caret.
 */
package app.editor;

import com.lorvoria.editlive.common.TextEvent;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import javax.swing.text.AttributeSet;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.html.HTML;

public final class TagToggleAction extends CharacterFormatAction
{
	private final HTML.Tag tag;

	public TagToggleAction(HTML.Tag tag)
	{
		this.tag = tag;
	}

	@Override
	protected final boolean matches(AttributeSet atts)
	{
		if (atts.getAttribute(tag) != null)
		{
			return true;
		}
		else
		{
			return false;
		}
	}

	@Override
	protected final void applyTo(MutableAttributeSet atts)
	{
		// Removing first makes the new empty attribute set replace any value already stored under
		// the tag.
		atts.removeAttribute(tag);
		atts.addAttribute(tag, new AttributeSetImpl());
	}

	@Override
	protected final void removeFrom(MutableAttributeSet atts)
	{
		atts.removeAttribute(tag);
	}

	@Override
	protected final List<HTML.Tag> getAffectedKeys()
	{
		ArrayList<HTML.Tag> tagList = new ArrayList<HTML.Tag>(1);
		tagList.add(tag);
		return tagList;
	}

	@Override
	protected final boolean isApplied(EditLivePane editor)
	{
		if (editor == null)
		{
			return false;
		}

		this.editor = editor;
		final MutableAttributeSet attrs = editor.getInputAttributes();
		return matches(attrs);
	}

	public static boolean isTagApplied(EditLivePane aEditor, HTML.Tag aTag)
	{
		// Builds a throwaway action only to reuse isApplied.
		return new TagToggleAction(aTag).isApplied(aEditor);
	}

	@Override
	public final Collection<TextEvent> createEvents(EditLivePane editor)
	{
		// Sends no events.
		return Collections.emptyList();
	}
}
