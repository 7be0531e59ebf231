package app.editor;

import com.lorvoria.editlive.common.ElementUtils;
import com.lorvoria.editlive.java2.editor.EditorDocument;

import javax.swing.text.Element;
import javax.swing.text.StyleConstants;
import javax.swing.text.html.HTML;

/**
 * Tidies the paragraphs a list change leaves behind.
 */
public final class ParagraphCleaner {

    private ParagraphCleaner() {
    }

    /**
     * An implied paragraph left standing directly in the body, as text taken out of a list is, is
     * made a real P.
     */
    public static void normalizeParagraphs(final EditorDocument document, final int offset) {
        final Element paragraph = document.getParagraphElement(offset);
        // Only the paragraph at offset is checked. Implied paragraphs nested in list items or
        // cells are not direct children of BODY, so they stay implied.
        if (ElementUtils.getTag(paragraph) == HTML.Tag.IMPLIED
                && ElementUtils.getTag(paragraph.getParentElement()) == HTML.Tag.BODY) {
            final AttributeSetImpl paragraphAttributes = new AttributeSetImpl();
            // Only the element name is set on the paragraph.
            paragraphAttributes.addAttribute(StyleConstants.NameAttribute, HTML.Tag.P);
            document.setElementAttributes(paragraph, paragraphAttributes, null);
        }
    }
}
