/*
 * Dispatches section events. A create-section command submits a CreateSectionTask and a
 * remove-section command submits a DeleteSectionTask to the editor context, both sharing this
 * listener's editor state and controller. Only the remove branch marks the event handled, and
 * other commands are ignored.
 */
package app.editor;

import com.lorvoria.editlive.common.EditorController;
import com.lorvoria.editlive.common.EventListener;
import com.lorvoria.editlive.common.TextEvent;
import com.lorvoria.editlive.java2.editor.Editor;

final class SectionEventListener implements EventListener {

    /**
     * Read directly by both task classes when they run.
     */
    final Editor.Context editorState;
    final EditorController controller;

    SectionEventListener(final Editor.Context editor, final EditorController _ec) {
        editorState = editor;
        controller = _ec;
    }

    // 328 creates a section, 329 deletes one
    @Override
    public final void raiseEvent(final TextEvent event) {
        if (event.getActionCommand() == TextEvent.CREATE_SECTION_ACTION) {
            editorState.submit(new CreateSectionTask(this, event));
        } else if (event.getActionCommand() == TextEvent.REMOVE_SECTION_ACTION) {
            editorState.submit(new DeleteSectionTask(this, event));
            event.setHandled(true);
        }
    }
}
