package app.editor;

import com.lorvoria.editlive.common.ElementUtils;
import com.lorvoria.editlive.common.EventListener;
import com.lorvoria.editlive.common.TextEvent;
import com.lorvoria.editlive.java2.editor.OperationDocumentModifier;

import java.util.List;

import javax.swing.text.Element;
import javax.swing.text.html.HTML;

final class TextDirection {

    private final EditLivePane editor;
    /**
     * Package-visible so DirectionApplier can write attributes through it.
     */
    final OperationDocumentModifier textOps;

    /**
     * Builds a listener that sets or toggles text direction for the elements at the caret. For the
     * left-to-right or right-to-left command it reads the dir attribute of the first range
     * element. If that already matches the requested direction, each collected container has its
     * dir removed; otherwise each gets the requested value. With an active selection, containers
     * come from the paragraph cells instead of the range elements, and either command marks the
     * event handled.
     */
    public static EventListener createListener(final EditLivePane editor, final OperationDocumentModifier textOps) {

        final TextDirection textDirection = new TextDirection(editor, textOps);

        // 348 sets left-to-right, 349 sets right-to-left
        return new EventListener() {
            @Override
            public final void raiseEvent(final TextEvent e) {

                int actionCommand;

                if ((actionCommand = e.getActionCommand()) == TextEvent.SET_TEXT_LTR) {

                    final TextDirection direction = textDirection;
                    final EditLivePane editorPane = direction.editor;
                    final EditorCaret caret = editorPane.getLorvoriaCaret();
                    List elements = caret.getRangeElements();
                    // A missing attribute gives "null" through String.valueOf, so no match and
                    // "ltr" is applied; an empty range list throws IndexOutOfBoundsException at
                    // get(0).
                    final boolean isLeftToRight = String.valueOf(((Element) elements.get(0)).getAttributes().getAttribute(HTML.Attribute.DIR)).equalsIgnoreCase("ltr");

                    // The toggle test above still uses the first range element when the selection
                    // switches the list to paragraph cells.
                    if (caret.isInSelection()) {
                        elements = caret.getParagraphCells();
                    }

                    ElementUtils.collectContainers(elements, new DirectionApplier(direction, isLeftToRight, "ltr"));
                    e.setHandled(true);

                } else if (actionCommand == TextEvent.SET_TEXT_RTL) {

                    final TextDirection direction = textDirection;
                    final EditLivePane editorPane = direction.editor;
                    final EditorCaret caret = editorPane.getLorvoriaCaret();
                    List elements = caret.getRangeElements();
                    // Matches "rtl" in any case; a missing attribute gives "null", so "rtl" is
                    // applied.
                    final boolean isRightToLeft = String.valueOf(((Element) elements.get(0)).getAttributes().getAttribute(HTML.Attribute.DIR)).equalsIgnoreCase("rtl");

                    if (caret.isInSelection()) {
                        elements = caret.getParagraphCells();
                    }

                    ElementUtils.collectContainers(elements, new DirectionApplier(direction, isRightToLeft, "rtl"));
                    e.setHandled(true);
                }
            }
        };
    }

    /**
     * Private, so instances come only from createListener.
     */
    private TextDirection(final EditLivePane editor, final OperationDocumentModifier textOps) {
        this.editor = editor;
        this.textOps = textOps;
    }

}
