/*
 * Finds the start of the previous word in a paragraph through Swing's
 * Utilities.getPrevWordInParagraph, which is looked up reflectively when the class loads.
 */
package app.editor;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;

import java.lang.reflect.Method;

import javax.swing.text.Element;
import javax.swing.text.JTextComponent;
import javax.swing.text.Utilities;

public final class PrevWordFinder implements WordFinder {
	private static final Log log = LogFactory.getLog(PrevWordFinder.class);

	private static final Method prevWordMethod = ReflectionLookups.findMethod(Utilities.class,
			"getPrevWordInParagraph", JTextComponent.class, Element.class, int.class);

	@Override
	public final boolean isAvailable() {
		return prevWordMethod != null;
	}

	@Override
	public final Integer findWordBoundary(JTextComponent component,
			Element element, int position) {
		try {
			// The search starts one before the position, and a result of -1 falls back to the
			// element start. For example, offset 5 with no earlier word in an element starting at
			// 0 gives 0. Any failure returns the position unchanged.
			int index = (Integer) prevWordMethod.invoke(null, component, element, position - 1);
			if (index == -1) {
				index = element.getStartOffset();
			}
			return index;
		} catch (Exception e) {
			log.debug("Could not invoke getPrevWordInParagraph.", e);
			return position;
		}
	}
}
