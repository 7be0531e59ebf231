/*
 * Reports whether text is selected as one event. An empty selection gives NO_TEXT_SELECTED with a
 * null parameter. Otherwise SOME_TEXT_SELECTED carries the string "true" or "false", saying
 * whether start and end fall in different paragraph elements.
 */
package app.editor;

import com.lorvoria.editlive.common.TextEvent;
import com.lorvoria.editlive.java2.editor.EditorDocument;

import java.util.Collection;
import java.util.Collections;

public final class SelectionStateSource implements TextEventSource {
    public SelectionStateSource() {
    }

    @Override
    public final Collection<TextEvent> createEvents(EditLivePane editor) {
        final EditorDocument doc = editor.getLorvoriaDocument();

        String charsSpanBlocks = null;
        int eventCode;
        if (editor.getSelectionStart() == editor.getSelectionEnd()) {
            eventCode = TextEvent.NO_TEXT_SELECTED;
        } else {
            eventCode = TextEvent.SOME_TEXT_SELECTED;
            // Element identity decides this, so a selection ending at the next paragraph's first
            // offset counts as spanning blocks.
            charsSpanBlocks = String.valueOf(doc.getParagraphElement(editor.getSelectionStart()) != doc.getParagraphElement(editor.getSelectionEnd()));
        }

        return Collections.singleton(EditorEvents.create(eventCode, charsSpanBlocks));
    }

    @Override
    public final void reset() {
    }
}
