/*
 * Reports where the caret context sits, as two TextEvents. The first says whether the editor is
 * inside a form and the second whether it is in a form field. reset does nothing, since no state
 * is kept between calls.
 */
package app.editor;

import com.lorvoria.editlive.common.TextEvent;
import com.lorvoria.editlive.java2.editor.EditorDocument;

import java.util.Arrays;
import java.util.Collection;

public final class StyleEventSource implements TextEventSource {

    @Override
    public final Collection<TextEvent> createEvents(EditLivePane editor) {
        final EditorDocument document = editor.getLorvoriaDocument();
        // Starts from the "in" id and switches to the "not in" id when the check fails.
        int mainEventId = TextEvent.IN_FORM;
        boolean isInsideForm = FormEditor.isInsideForm(editor, document);
        if (!isInsideForm) {
            mainEventId = TextEvent.NOT_IN_FORM;
        }
        int formFieldEventId = TextEvent.IN_FORM_FIELD;
        boolean isFormField = FormEditor.isFormField(editor, document);
        if (!isFormField) {
            formFieldEventId = TextEvent.NOT_IN_FORM_FIELD;
        }
        TextEvent textEvent = EditorEvents.create(mainEventId);
        TextEvent formFieldEvent = EditorEvents.create(formFieldEventId);
        // Fixed-size list in a set order: the form event first, then the form-field event. Adding
        // or removing elements throws.
        return Arrays.asList(textEvent, formFieldEvent);
    }

    @Override
    public final void reset() {
    }

}
