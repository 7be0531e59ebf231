/*
 * Listens for typed keys and, when a space, closing parenthesis, newline or carriage return is
 * typed while the engine is enabled, hands one shared CorrectionTask to Dispatch.runLater. That
 * task reads the caret and calls findCorrectableWord, then lookupWords. The SuggestionHandler and
 * ReplacementHandler it chains end in replaceWord. These helper classes reach host, engine and
 * eventBroadcaster through this object's package-visible fields and methods.
 */
package app.editor;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.common.TextEvent;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.text.Element;
import javax.swing.text.Position;
import javax.swing.text.html.HTMLDocument;

/**
 *  Implements automatic spelling corrections.
 */
public class AutoCorrector extends KeyAdapter
{
	static final Log log = LogFactory.getLog(AutoCorrector.class);
	
	public AutoCorrector(EditLivePane host, EditableText engine, EditorEventBroadcaster eventBroadcaster, Mapper<String, Tokenizer> lookup)
	{
		this.host = host;
		this.engine = engine;
		this.eventBroadcaster = eventBroadcaster;
		this.lookup = lookup;
	}
	
	final EditLivePane host;

	/**
	 * Walks p back from pos to the start offset of the chosen paragraph. It returns the first
	 * non-negative result of SpellWordFinder.findWordStart, which also receives word, or -1 when
	 * there is none.
	 */
	final int findCorrectableWord(int pos, StringBuffer word)
	{
		HTMLDocument document = this.host.getLorvoriaDocument();
		Element root = document.getParagraphElement(pos);
		// at the very start of a paragraph, search the previous one
		if (root.getStartOffset() == pos)
		{
			root = document.getParagraphElement(pos - 1);
		}
		int docEnd = root.getStartOffset();
		int wordEnd = -1;
		outer_loop: for(int p = pos; p >= docEnd; p--)
		{
			int start;
			if (((start = SpellWordFinder.findWordStart(this.host.getDocument(), p, word, this.lookup)) >= 0))
			{
				wordEnd = start;
				break outer_loop;
			}
		}
		return wordEnd;
	}
	
	final void replaceWord(final int start, String word, String corrected)
	{
		this.eventBroadcaster.broadcastSimpleEvent(TextEvent.ADD_UNDO);
		
		EditorCaret caret = this.host.getLorvoriaCaret();
		// What follows the word up to the caret: the trigger character and any punctuation before it.
		final int after = caret.getDot() - (start + word.length());
		// Example: "teh" at 10 with the caret at 14 gives after = 1. The selection covers 10 to
		// 13, "the" replaces it, and the caret moves from 13 on to 14.
		caret.setDotWithBias(start, Position.Bias.Forward);
		caret.moveDot((start)+(word.length()));
		this.host.replaceSelection(corrected);
		// The caret steps over what followed the word at once, before a key typed after it lands.
		host.setCaretPosition(host.getCaretPosition()+after);
		eventBroadcaster.broadcastSimpleEvent(TextEvent.ENABLE_UNDO);
	}
	
	final Maybe<SpellingIterator> lookupWords(String word)
	{
		return this.engine.getSpellingIterator(word);
	}
	
	private EditableText engine;

	final EditorEventBroadcaster eventBroadcaster;

	final private Mapper<String, Tokenizer> lookup;

	@Override public void keyTyped(KeyEvent ke)
	{
		try
		{
			char ch = ke.getKeyChar();
			boolean performSpellCheck = ((ch == ' ') || (ch == ')'));
			performSpellCheck |= ((ch == KeyEvent.VK_ENTER) || (ch == '\r'));
			if (performSpellCheck && this.engine.isEnabled())
			{
				Dispatch.runLater(this.correctionTask);
			}
		}
		catch (Exception ex)
		{
			log.debug("Auto Correction failed:", ex);
		}
	}
	
	private final ThunkAction correctionTask = new CorrectionTask(this);
}// class AutoCorrector
