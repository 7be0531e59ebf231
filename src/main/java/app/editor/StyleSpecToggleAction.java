/*
 * Toggles bold or italic, as described by a TagStyleConstants spec, in both HTML tag and CSS form.
 * The format counts as present when either tag or the matching CSS value is found. Applying first
 * strips every trace of it, then adds one tag and the CSS value. The task factories wrap a new
 * action in a ThunkAction, so the tag choice is set just before apply runs.
 */
package app.editor;

import com.lorvoria.editlive.common.TextEvent;
import com.lorvoria.editlive.java2.editor.DocumentModifier;
import com.lorvoria.editlive.java2.editor.EditLiveEditorKit;

import java.util.Collection;
import java.util.Collections;
import java.util.List;

import javax.swing.text.AttributeSet;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.html.CSS;
import javax.swing.text.html.HTML;

public final class StyleSpecToggleAction extends CharacterFormatAction
{
	private final TagStyleConstants spec;

	/**
	 * Each call returns a new instance, so one action's useAlternateTag setting does not carry to
	 * another.
	 */
	public static StyleSpecToggleAction italic()
	{
		return new StyleSpecToggleAction(TagStyleConstants.ITALIC);
	}

	public static StyleSpecToggleAction bold()
	{
		return new StyleSpecToggleAction(TagStyleConstants.BOLD);
	}

	private StyleSpecToggleAction(TagStyleConstants spec)
	{
		this.spec = spec;
	}

	public static ThunkAction createItalicTask(
		final DocumentModifier documentModifier,
		final EditLivePane editorPane,
		final EditLiveEditorKit editorKit,
		final boolean preferItalic)
	{
		return new ThunkAction()
		{
			@Override
			public final void run()
			{
				italic().applyFormat(documentModifier, editorPane, editorKit, preferItalic);
			}
		};
	}

	public static ThunkAction createBoldTask(
		final DocumentModifier documentModifier,
		final EditLivePane editorPane,
		final EditLiveEditorKit editorKit,
		final boolean preferBold)
	{
		return new ThunkAction()
		{
			@Override
			public final void run()
			{
				bold().applyFormat(documentModifier, editorPane, editorKit, preferBold);
			}
		};
	}

	@Override
	protected final boolean matches(AttributeSet atts)
	{
		final Object styleValue = atts.getAttribute(spec.getCssAttribute());
		// The CSS value is compared as text with the spec value's text; either tag alone also
		// counts as a match.
		if (styleValue != null && styleValue.toString().equals(getStyleValue()))
		{
			return true;
		}
		else if (atts.getAttribute(spec.getTag()) != null
			|| atts.getAttribute(spec.getAlternateTag()) != null)
		{
			return true;
		}
		else
		{
			return false;
		}
	}

	private String getStyleValue()
	{
		return spec.getValue().toString();
	}

	private boolean useAlternateTag = true;

	public final void applyFormat(
		final DocumentModifier documentModifier,
		final EditLivePane editorPane,
		final EditLiveEditorKit editorKit,
		final boolean flag)
	{
		useAlternateTag = flag;
		apply(documentModifier, editorPane, editorKit.getComponentCallback());
	}

	@Override
	protected final void applyTo(MutableAttributeSet atts)
	{
		removeFrom(atts);
		// Calling removeFrom first leaves a single tag and clears any older CSS value in a SPAN;
		// the tag gets an empty attribute set as its value.
		atts.addAttribute(useAlternateTag ? spec.getAlternateTag() : spec.getTag(), new AttributeSetImpl());
		getEditorDocument().getStyleSheet().addCSSAttribute(atts, spec.getCssAttribute(), getStyleValue());
	}

	@Override
	protected final void removeFrom(MutableAttributeSet atts)
	{
		// Drops both tags, the CSS key and the value key from spec.getKeys.
		atts.removeAttributes(Collections.enumeration(spec.getKeys()));
		final CSS.Attribute cssAttr = spec.getCssAttribute();
		MutableAttributeSet span = (MutableAttributeSet)atts.getAttribute(HTML.Tag.SPAN);
		atts.removeAttribute(HTML.Tag.SPAN);
		if (span != null)
		{
			span = AttributeCopier.copyOf(span);
			span.removeAttribute(cssAttr);
			// The span is put back only if it still holds other attributes, so stripping the style
			// leaves no empty span.
			if (span.getAttributeCount() > 0)
			{
				atts.addAttribute(HTML.Tag.SPAN, span);
			}
		}
		atts.removeAttribute(cssAttr);
	}

	@Override
	public final List<?> getAffectedKeys()
	{
		return spec.getKeys();
	}

	@Override
	public final Collection<TextEvent> createEvents(EditLivePane editor)
	{
		// The on or off code follows isAppliedAt, which tests the input attributes at the caret.
		return Collections.singleton(EventFactory.create(isAppliedAt(editor) ? spec.getOnCode() : spec.getOffCode()));
	}
}
