package app.editor;

import com.lorvoria.editlive.common.ElementUtils;
import com.lorvoria.editlive.java2.editor.EditorDocument;

import javax.swing.text.Element;
import javax.swing.text.html.HTML;

/**
 * Where the caret stands with respect to the forms of the document.
 */
final class FormEditor {

    private FormEditor() {
    }

    /** Whether the caret is inside a form. */
    static boolean isInsideForm(EditLivePane editor, EditorDocument document) {
        return ElementUtils.findAncestorByTag(HTML.Tag.FORM, caretElement(editor, document)) != null;
    }

    /** Whether the caret is on a form field: an input, a select, a text area or a button. */
    static boolean isFormField(EditLivePane editor, EditorDocument document) {
        HTML.Tag tag = ElementUtils.getTag(caretElement(editor, document));
        // Swing doesn't predefine button, so the created tag is compared; identity works because
        // each name has one shared instance.
        return tag == HTML.Tag.INPUT || tag == HTML.Tag.SELECT || tag == HTML.Tag.TEXTAREA || tag == ExtraHtmlTag.button;
    }

    private static Element caretElement(EditLivePane editor, EditorDocument document) {
        // The leaf at the caret; the form check climbs from it to its ancestors.
        return document.getCharacterElement(editor.getCaretPosition());
    }
}
