/*
 * Toggles one character format in an editor pane. Subclasses define the format through matches,
 * applyTo, removeFrom and getAffectedKeys. apply takes one of three paths: a selection of whole
 * elements, a caret on a word (widened to that word), or a caret on whitespace, where only the
 * attributes for typed text change. On each path the base decides whether to add or remove the
 * format from current attributes, lets the subclass edit an attribute set, then passes that set
 * and the key list to the document modifier. The editor field is set before any hook runs, since
 * hooks reach the document through it.
 */
package app.editor;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.java2.editor.DocumentModifier;
import com.lorvoria.editlive.java2.editor.EditLiveEditorKit;
import com.lorvoria.editlive.java2.editor.EditorDocument;
import com.lorvoria.editlive.java2.editor.RuleSource;

import java.awt.event.ActionEvent;
import java.util.List;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Element;
import javax.swing.text.JTextComponent;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.StyledDocument;
import javax.swing.text.html.HTML;

public abstract class CharacterFormatAction implements TextEventSource
{
	private static final Log log = LogFactory.getLog(CharacterFormatAction.class);

	/**
	 * Pane last passed to apply or isApplied; getEditorDocument reads it, so it must be set before
	 * a subclass calls that.
	 */
	protected EditLivePane editor;

	protected final EditorDocument getEditorDocument()
	{
		return (EditorDocument)editor.getDocument();
	}

	public final void apply(
		final DocumentModifier documentModifier,
		final EditLivePane editor,
		final Acceptor<JTextComponent> callback)
	{
		// Set before any hook runs, so applyTo and removeFrom can reach the document.
		this.editor = editor;

		EditorCaret caret = (EditorCaret)editor.getCaret();
		if (caret.isInSelection())
		{
			// Built as for a text selection, so a decoration added keeps the one already there.
			MutableAttributeSet addAtts = createAttributes(editor);
			List tagList = getAffectedKeys();
			// The first selected element, read at its start offset, decides for the whole
			// selection: if it already matches, the format is removed from every element,
			// otherwise added.
			Element element = caret.getSelectedElementsView().iterator().next();
			StyledDocument styledDocument = (StyledDocument)editor.getDocument();
			AttributeSet atts = styledDocument.getCharacterElement(element.getStartOffset()).getAttributes();
			if (matches(atts))
			{
				removeFrom(addAtts);
			}
			else
			{
				applyTo(addAtts);
			}
			try
			{
				documentModifier.adjustCharacterAttributesForElementSelection(caret.getSelectedElementsView(), addAtts, tagList);
			}
			catch (BadLocationException e)
			{
				log.error("Failed to apply formatting to table selection.", e);
			}
			callback.accept(editor);
		}
		else
		{
			// Restoring this state after formatting undoes the word selection made below, so the
			// caret ends where the user left it.
			EditorCaret.CaretState cookie = caret.saveState();
			boolean charIsWhiteSpace = false;
			// Where a collapsed caret stands, and whether the word formatted below starts there.
			int caretAt = editor.getSelectionStart() == editor.getSelectionEnd() ? editor.getCaretPosition() : -1;
			boolean atWordStart = false;
			try
			{
				int pos = editor.getCaretPosition();
				if (pos > editor.getDocument().getLength())
				{
					pos = editor.getDocument().getLength();
				}
				// If this read fails, for example when pos equals the document length, the error
				// is logged and charIsWhiteSpace stays false, so a word is still selected.
				String cs = editor.getText(pos, 1);
				charIsWhiteSpace = Character.isWhitespace(cs.charAt(0));
			}
			catch(Exception e)
			{
				log.error("Unable to apply formatting", e);
			}
			// Only a collapsed caret on a non-space character is widened to its word; on
			// whitespace nothing is selected and sel stays null.
			if ((editor.getSelectionStart() == editor.getSelectionEnd()) && !charIsWhiteSpace)
			{
				new SelectWordAction().actionPerformed(new ActionEvent(editor, 1, "selectWordAction"));
			}
			String sel = editor.getSelectedText();
			if (sel == null)
			{
				// With no selection only the attributes for text typed next change: the format is
				// added only if neither the style root nor the input attributes have it, otherwise
				// removed.
				MutableAttributeSet attrs = editor.getInputAttributes();
				if (!isApplied(editor) && !matches(attrs))
				{
					applyTo(attrs);
				}
				else
				{
					removeFrom(attrs);
					MutableAttributeSet span = (MutableAttributeSet)attrs.getAttribute(HTML.Tag.SPAN);
					// A SPAN entry left empty by removeFrom is dropped, so no empty span stays in
					// the input attributes.
					if (span != null && span.getAttributeCount() == 0)
					{
						attrs.removeAttribute(HTML.Tag.SPAN);
					}
				}
				editor.requestFocus();
			}
			else
			{
				// For a range, isApplied on the pane decides, and the change starts from a fresh
				// default set rather than from the input attributes.
				MutableAttributeSet atts = createAttributes(editor);
				if (isApplied(editor))
				{
					removeFrom(atts);
				}
				else
				{
					applyTo(atts);
				}
				List tagList = getAffectedKeys();
				int start = editor.getSelectionStart();
				int fin = editor.getSelectionEnd();
				// An empty range is not sent to the modifier, but the callback still runs.
				if (start != fin)
				{
					try
					{
						documentModifier.adjustCharacterAttributes(start, fin, atts, tagList);
					}
					catch (BadLocationException e)
					{
						log.error("Failed to apply formatting change.", e);
					}
				}
				callback.accept(editor);
				// caretAt is -1 when the user had a selection, so this holds only for a collapsed
				// caret on the word's first character; in a word spanning 8 to 13, caret 8 gives
				// true and caret 10 gives false.
				atWordStart = start == caretAt;
				editor.requestFocus();
			}
			caret.restoreState(cookie);
			// At the start of the word, text typed next takes the word's new format, as inside it,
			// not the format of the character before the word.
			if (atWordStart)
			{
				((EditLiveEditorKit)editor.getEditorKit()).updateCaret(editor, caretAt);
			}
		}
	}

	/**
	 * Starting set for a change; subclasses may override it to seed values from the pane.
	 */
	protected MutableAttributeSet createAttributes(EditLivePane editor)
	{
		return AttributeCopier.createDefault();
	}

	/**
	 * Resolves the input attributes through the style sheet by way of a temporary run inside a
	 * document batch, then passes the resulting view attributes to matches; subclasses use it to
	 * pick an on or off event.
	 */
	protected boolean isAppliedAt(EditLivePane editor)
	{
		final EditorDocument document = (EditorDocument)editor.getDocument();
		final Element element = ((EditLiveEditorKit)editor.getEditorKit()).getCaretElement(editor.getLorvoriaCaret(), editor.getLorvoriaDocument());

		final RuleSource styleSheet = (RuleSource)document.getStyleSheet();
		final EditLivePane pane = editor;
		// checks the input attributes as if they formed a run over the caret element
		return document.runBatch(new Thunk<Boolean>()
		{
			@Override
			public final Boolean get()
			{
				MutableAttributeSet inputAttrs = StyleUtil.copyAttributes(pane.getInputAttributes());
				Element newRun = document.new RunElement(element.getParentElement(), inputAttrs, element.getStartOffset(), element.getEndOffset());
				ViewAttributeSet fontAtts = ViewAttributeSet.create(styleSheet, newRun);
				return matches(fontAtts);
			}
		}).booleanValue();
	}

	/**
	 * A null pane gives false; otherwise the pane is recorded as editor and its style root is
	 * tested.
	 */
	protected boolean isApplied(EditLivePane editor)
	{
		if (editor == null)
		{
			return false;
		}

		this.editor = editor;
		final AttributeSet atts = editor.getStyleRoot();
		return matches(atts);
	}

	/**
	 * Hooks: applyTo and removeFrom edit the given set in place, and getAffectedKeys names the
	 * attribute keys the modifier works on.
	 */
	protected abstract boolean matches(AttributeSet atts);

	protected abstract void applyTo(MutableAttributeSet atts);

	protected abstract void removeFrom(MutableAttributeSet atts);

	protected abstract List<?> getAffectedKeys();

	@Override
	public final void reset()
	{
	}
}
