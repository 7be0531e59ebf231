package app.editor;

import com.lorvoria.editlive.common.ElementUtils;
import com.lorvoria.editlive.java2.editor.RuleSource;
import com.lorvoria.editlive.java2.editor.EditorDocument;

import java.awt.Color;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.text.AttributeSet;
import javax.swing.text.Caret;
import javax.swing.text.Element;
import javax.swing.text.html.CSS;

/**
 * This listener can be attached to a JTextComponent to make sure that the caret is
 * always useable on any given background.  It will ensure that the caret is always light
 * enough to read on a dark background, and dark when on a light background.
 */
public final class CaretContrastListener implements ChangeListener {
	private final Color defaultCaretColor;
	private final EditLivePane editorPane;

	/**
	 * Constructs a CaretContrastListener.
	 * @param defaultCaretColor The default caret color, for when no background color is
	 * found or the inverted color gives too little contrast.
	 * @param editorPane The component that this listener is attached to.
	 */
	public CaretContrastListener(Color defaultCaretColor, EditLivePane editorPane) {
		this.defaultCaretColor = defaultCaretColor;
		this.editorPane = editorPane;
	}

	/**
	 * Uses the inverse of the background color at the caret as the caret color, falling
	 * back to the default color when there is no background color or the contrast is too low.
	 * @param e A <code>ChangeEvent</code> indicating that the caret has changed.
	 */
	public void stateChanged(ChangeEvent e) {
		final Caret dummyCaret = (Caret)e.getSource();
		final EditorDocument document = editorPane.getLorvoriaDocument();
		final RuleSource stylesheet = (RuleSource)document.getStyleSheet();
		// The lower of dot and mark, which is the start of any selection, picks the element.
		final int caret = Math.min(dummyCaret.getDot(), dummyCaret.getMark());

		// The nearest background wins: the character element, then the paragraph, then the body.
		Object backgroundColor = getBackgroundColor(stylesheet, document.getCharacterElement(caret));
		if (backgroundColor == null)
			backgroundColor = getBackgroundColor(stylesheet, document.getParagraphElement(caret));
		if (backgroundColor == null)
			backgroundColor = getBackgroundColor(stylesheet, ElementUtils.getBodyElement(document));
		if (backgroundColor == null) {
			editorPane.setCaretColor(defaultCaretColor);
			return;
		}

		Color background = CssColorParser.toColor(backgroundColor);
		// XOR with 0xffffff inverts each RGB channel, so 0x202020 becomes 0xDFDFDF. new Color(int)
		// ignores alpha, so the caret is always opaque.
		Color caretColor = new Color(background.getRGB() ^ 0xffffff);

		double bgLuminance = RelativeLuminance.luminance(background);
		double caretLuminance = RelativeLuminance.luminance(caretColor);
		// This is the ratio of the lighter to the darker luminance, each plus 0.05. Equal
		// luminances give 1.0.
		double colourContrast =
			(Math.max(bgLuminance, caretLuminance) + 0.05)
				/ (Math.min(bgLuminance, caretLuminance) + 0.05);

		// Colours near mid-grey invert to nearly themselves. For example, 0x808080 becomes
		// 0x7F7F7F, giving a ratio near 1.0, so the default caret is used.
		if (colourContrast < 2.0) {
			caretColor = defaultCaretColor;
		}
		editorPane.setCaretColor(caretColor);
	}

	/**
	 * Returns null when the element's style attributes set no background colour.
	 */
	private static Object getBackgroundColor(RuleSource stylesheet, Element element) {
		AttributeSet elementAttributes = stylesheet.getOrCreateStyleAttributes(element);
		return elementAttributes.getAttribute(CSS.Attribute.BACKGROUND_COLOR);
	}
}
