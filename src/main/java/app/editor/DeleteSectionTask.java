/*
 * Removes the nearest enclosing section of the event's tag type around the caret. run resolves the
 * tag, with div used when it is absent, then takes the single range element or the character
 * element at the caret dot and climbs to the closest ancestor with that tag. If there is none it
 * logs a warning and stops. Otherwise it broadcasts a change-accept event carrying the section's
 * start and end offsets and hands the section to SectionEditing.removeSection.
 */
package app.editor;

import com.lorvoria.editlive.common.EditorController;
import com.lorvoria.editlive.common.ElementUtils;
import com.lorvoria.editlive.common.TextEvent;
import com.lorvoria.editlive.java2.editor.Editor;
import com.lorvoria.editlive.model.html.SectionTag;

import java.util.List;

import javax.swing.text.Element;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLDocument;

final class DeleteSectionTask extends ThunkAction {
    
    private TextEvent event;
    private SectionEventListener listener;
    
    DeleteSectionTask(final SectionEventListener sel, final TextEvent e) {
        listener = sel;
        event = e;
    }
    
    @Override
    public final void run() {
        
        final Maybe tag = TypeCasts.castOrEmpty(event.getExtraObject(), SectionTag.class);
        tag.onEmpty(SectionEditing.missingTagTask);
        
        final HTML.Tag tagType = ((SectionTag) tag.orValue(SectionTag.DIV)).tag;
        final Editor.Context editor = listener.editorState;
        final EditorController controller = listener.controller;
        
        final EditLivePane editorPane = editor.getEditorPane();
        
        editor.refresh();
        final EditorCaret caret = editorPane.getLorvoriaCaret();
        final HTMLDocument document = editorPane.getLorvoriaDocument();
        
        final Element currNode;
        final List rangeElements = caret.getRangeElements();
        // Exactly one range element is used directly; zero or several fall back to the character
        // at the caret dot.
        if (rangeElements.size() == 1) {
            currNode = (Element) rangeElements.get(0);
        } else {
            currNode = document.getCharacterElement(caret.getDot());
        }
        
        final Element section = ElementUtils.findAncestorByTag(tagType, currNode);
        if (section == null) {
            SectionEditing.log.warn("Attempt to delete section when not in a " + tagType + " tag");
            return;
        }
        
        final int start = section.getStartOffset();
        final int end = section.getEndOffset();
        
        // Start and end offsets as the element reports them, with end exclusive, sent as the
        // event's payload.
        final int[] startAndEnd = { start, end };
        controller.eventBroadcaster.broadcastEvent(EventFactory.create(TextEvent.ACCEPT_CHANGE_ACTION, startAndEnd));
        
        SectionEditing.removeSection(section, tagType, editor, controller);
    }
}
