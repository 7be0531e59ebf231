/*
 * Finds the offset of the next word in a paragraph by calling Swing's
 * Utilities.getNextWordInParagraph, which is looked up reflectively once at class load.
 * isAvailable reports whether that lookup succeeded.
 */
package app.editor;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;

import java.lang.reflect.Method;

import javax.swing.text.BadLocationException;
import javax.swing.text.Element;
import javax.swing.text.JTextComponent;
import javax.swing.text.Utilities;

// Utilities.getNextWordInParagraph is looked up reflectively.
public final class NextWordFinder implements WordFinder {
	private static final Log log = LogFactory.getLog(NextWordFinder.class);

	private static final Method nextWordMethod = ReflectionLookups.findMethod(Utilities.class,
			"getNextWordInParagraph", JTextComponent.class, Element.class, int.class, boolean.class);

	@Override
	public final boolean isAvailable() {
		return nextWordMethod != null;
	}

	@Override
	public final Integer findWordBoundary(JTextComponent component,
			Element element, int position) {
		try {
			// The search starts one past the position, so a caret that already sits on a word
			// start moves on. A result of -1 means there is no next word and falls back to the
			// last offset inside the element; for example, an element spanning 10 to 25 gives 24.
			int index = (Integer) nextWordMethod.invoke(null, component, element, position + 1, false);
			if (index == -1) {
				index = element.getEndOffset() - 1;
			}
			return index;
		} catch (Exception e) {
			// The invoked method's exception arrives as the cause. A BadLocationException means
			// the search ran past the text, and any failure returns the input position unchanged.
			if (e.getCause() instanceof BadLocationException) {
				log.debug("Not deleting next word, no more words available");
			} else {
				log.debug("Could not invoke getNextWordInParagraph.", e);
			}
			return position;
		}
	}
}
