/*
 * Contract for finding a word-boundary offset from a position within an element.
 */
package app.editor;

import javax.swing.text.Element;
import javax.swing.text.JTextComponent;

public interface WordFinder extends Availability {
	Integer findWordBoundary(JTextComponent component, Element element, int position);
}
