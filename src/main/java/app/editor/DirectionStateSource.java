/*
 * Reports the text direction at the caret as one TEXT_DIRECTION_UPDATE event carrying a
 * ComponentOrientation. It reads the dir attribute of the element that
 * ElementUtils.getNonImpliedAncestor returns for the paragraph at the selection start. No state is
 * kept, so reset does nothing.
 */
package app.editor;

import com.lorvoria.editlive.common.ElementUtils;
import com.lorvoria.editlive.common.TextEvent;
import com.lorvoria.editlive.java2.editor.EditorDocument;

import java.awt.ComponentOrientation;
import java.util.Collection;
import java.util.Collections;

import javax.swing.text.Element;
import javax.swing.text.html.HTML;

public final class DirectionStateSource implements TextEventSource {
    public DirectionStateSource() {
    }

    @Override
    public final Collection<TextEvent> createEvents(EditLivePane editor) {
        final EditorDocument doc = editor.getLorvoriaDocument();
        final Element para = doc.getParagraphElement(editor.getSelectionStart());
        final Element ancestorWithDirAttr = ElementUtils.getNonImpliedAncestor(para);
        final Object dirAttr = ancestorWithDirAttr.getAttributes().getAttribute(HTML.Attribute.DIR);
        ComponentOrientation o = ComponentOrientation.UNKNOWN;
        // A missing or empty value, or the text "null" in any case, gives UNKNOWN. "rtl" in any
        // case gives right-to-left, and every other value, such as "ltr" or "auto", gives
        // left-to-right.
        if (dirAttr == null || String.valueOf(dirAttr).isEmpty() || "null".equalsIgnoreCase(String.valueOf(dirAttr))) {
            // no direction given; leave o = UNKNOWN.
        } else if ("rtl".equalsIgnoreCase(String.valueOf(dirAttr))) {
            o = ComponentOrientation.RIGHT_TO_LEFT;
        } else {
            o = ComponentOrientation.LEFT_TO_RIGHT;
        }

        return Collections.singleton(EditorEvents.create(TextEvent.TEXT_DIRECTION_UPDATE, o));
    }

    @Override
    public final void reset() {
    }
}
