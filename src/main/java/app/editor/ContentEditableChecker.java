/*
 * Decides whether a document position is editable by looking for the nearest contenteditable
 * attribute. It checks the character element's own attributes first, then the attribute sets of
 * the HTML tags nested in them, then repeats the search at the preceding character, and finally
 * checks the paragraph element. A found value counts as editable unless it is "false" in any
 * letter case. Any exception while checking yields false.
 */
package app.editor;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.java2.editor.EditorDocument;

import java.util.Enumeration;

import javax.swing.text.AttributeSet;
import javax.swing.text.Element;
import javax.swing.text.html.HTML;

public final class ContentEditableChecker {

	private static Log log;

	private ContentEditableChecker() {
	}

	private static boolean isEditableAttribute(AttributeSet attrs) {
		// equalsIgnoreCase(null) is false, so an absent or null value reads as editable.
		return !"false".equalsIgnoreCase((String) attrs.getAttribute("contenteditable"));
	}

	public static Maybe<Object> getEditableValue(AttributeSet attrs) {
		return Maybe.ofNullable(attrs.getAttribute("contenteditable"));
	}

	/**
	 * Character attributes store each enclosing tag as an HTML.Tag key whose value is that tag's
	 * own attribute set. The first tag that defines contenteditable wins. Failing that, the same
	 * tag key is tried on the character at pos - 1 when pos is above zero.
	 */
	private static AttributeSet resolveEditableAttributes(EditorDocument doc, int pos, AttributeSet attrs) {
		AttributeSet result = null;
		Enumeration<?> enu = attrs.getAttributeNames();
		while (enu.hasMoreElements()) {
			Object key = enu.nextElement();
			if (key instanceof HTML.Tag) {
				AttributeSet tagAttrs = (AttributeSet) attrs.getAttribute(key);
				if (tagAttrs.isDefined("contenteditable")) {
					result = tagAttrs;
					break;
				} else if (pos - 1 >= 0) {
					AttributeSet previousTagAttrs = (AttributeSet) doc.getCharacterElement(pos - 1).getAttributes().getAttribute(key);
					if (previousTagAttrs != null && previousTagAttrs.isDefined("contenteditable")) {
						result = previousTagAttrs;
						break;
					}
				}
			}
		}
		return result;
	}

	public static boolean isEditableAt(EditorDocument doc, int position) {
		try {
			Element charEl = doc.getCharacterElement(position);
			AttributeSet attrs = charEl.getAttributes();
			AttributeSet editableAttrs = attrs.isDefined("contenteditable") ? attrs : resolveEditableAttributes(doc, position, attrs);
			if (editableAttrs == null) {
				if (position > 0) {
					// Repeats the whole tag search one character back, so a position right after a
					// tagged run can take its setting from that run.
					editableAttrs = resolveEditableAttributes(doc, position - 1, doc.getCharacterElement(position - 1).getAttributes());
					if (editableAttrs != null) {
						return isEditableAttribute(editableAttrs);
					}
				}
				// With no inline setting, the paragraph's value decides, through
				// EnumSupport.EDITABLE_PREDICATE.
				Element pe = doc.getParagraphElement(position);
				Maybe<Object> editableValue = getEditableValue(pe.getAttributes());
				return editableValue.allMatch(EnumSupport.EDITABLE_PREDICATE);
			}
			return isEditableAttribute(editableAttrs);
		} catch (Exception e) {
			log.debug("Couldn't check for contenteditable.", e);
			return false;
		}
	}

	static {
		log = LogFactory.getLog(ContentEditableChecker.class);
	}
}
