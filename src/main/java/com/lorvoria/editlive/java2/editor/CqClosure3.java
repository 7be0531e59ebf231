package com.lorvoria.editlive.java2.editor;

import com.lorvoria.editlive.common.ElementUtils;

import app.editor.Thunk;

import javax.swing.event.DocumentEvent;
import javax.swing.text.AbstractDocument;
import javax.swing.text.Element;

/**
 * Merges two adjacent lists into one, run under the document's lock. At the start, the upstream
 * list's items move into the front of the downstream list; otherwise the downstream list's items
 * move onto the end of the upstream list. Yields the list that remains, or null when there is
 * nothing to merge.
 */
final class CqClosure3 extends Thunk<Element> {
    private final EditorDocument document;
    private final Element upstream;
    private final Element downstream;
    private final boolean atStart;

    CqClosure3(EditorDocument document, Element upstream, Element downstream, boolean atStart) {
        this.document = document;
        this.upstream = upstream;
        this.downstream = downstream;
        this.atStart = atStart;
    }

    @Override
    public final Element getEditor() {
        if (upstream == null || downstream == null || upstream.getParentElement() != downstream.getParentElement()) {
            return null;
        }
        final Element kept = atStart ? downstream : upstream;
        final Element emptied = atStart ? upstream : downstream;
        final Element parent = emptied.getParentElement();
        final AbstractDocument.DefaultDocumentEvent changes = document.new DefaultDocumentEvent(
                upstream.getStartOffset(), downstream.getEndOffset() - upstream.getStartOffset(),
                DocumentEvent.EventType.CHANGE);

        final Element[] moved = EditorDocument.access$700(document, kept, emptied);
        final int at = atStart ? 0 : kept.getElementCount();
        ((AbstractDocument.BranchElement) kept).replace(at, 0, moved);
        changes.addEdit(new AbstractDocument.ElementEdit(kept, at, new Element[0], moved));

        EditorDocument.access$800(parent, changes, ElementUtils.getIndexInParent(emptied));
        changes.end();
        document.fireChangedUpdate(changes);
        return kept;
    }
}
