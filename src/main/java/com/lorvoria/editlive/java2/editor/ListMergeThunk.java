package com.lorvoria.editlive.java2.editor;

import com.lorvoria.editlive.common.ElementUtils;

import app.editor.Thunk;

import javax.swing.event.DocumentEvent;
import javax.swing.text.AbstractDocument;
import javax.swing.text.BadLocationException;
import javax.swing.text.Element;

/**
 * Merges two adjacent lists into one, run under the document's lock. At the start, the upstream
 * list's items move into the front of the downstream list; otherwise the downstream list's items
 * move onto the end of the upstream list. Two paragraphs are joined the same way, across parents
 * too. Yields the element that remains, or null when there is nothing to merge.
 */
final class ListMergeThunk extends Thunk<Element> {
    private final EditorDocument document;
    private final Element upstream;
    private final Element downstream;
    private final boolean atStart;

    ListMergeThunk(EditorDocument document, Element upstream, Element downstream, boolean atStart) {
        this.document = document;
        this.upstream = upstream;
        this.downstream = downstream;
        this.atStart = atStart;
    }

    @Override
    public final Element get() {
        // With either side missing, nothing is changed and null is returned.
        if (upstream == null || downstream == null) {
            return null;
        }
        final boolean apart = upstream.getParentElement() != downstream.getParentElement();
        // The offset of the newline that ends the upstream paragraph. It is read before the tree
        // changes, because upstream may be removed below.
        final int newline = upstream.getEndOffset() - 1;
        final Element kept = atStart ? downstream : upstream;
        final Element emptied = atStart ? upstream : downstream;
        final Element parent = emptied.getParentElement();
        // One CHANGE event covers both elements. For example, upstream 10–20 and downstream 20–35
        // give offset 10 and length 25.
        final AbstractDocument.DefaultDocumentEvent changes = document.new DefaultDocumentEvent(
                upstream.getStartOffset(), downstream.getEndOffset() - upstream.getStartOffset(),
                DocumentEvent.EventType.CHANGE);

        // The children are cloned into the kept element before the emptied one is removed from the
        // tree.
        final Element[] moved = EditorDocument.cloneChildren(document, kept, emptied);
        final int at = atStart ? 0 : kept.getElementCount();
        ((AbstractDocument.BranchElement) kept).replace(at, 0, moved);
        changes.addEdit(new AbstractDocument.ElementEdit(kept, at, new Element[0], moved));

        EditorDocument.removeChild(parent, changes, ElementUtils.getIndexInParent(emptied));
        // Paragraphs of different parents: the containers left empty go too, and the newline
        // that ended the upstream paragraph, now inside the joined one, is removed.
        for (Element empty = parent; apart && empty.getElementCount() == 0; empty = empty.getParentElement()) {
            EditorDocument.removeChild(empty.getParentElement(), changes, ElementUtils.getIndexInParent(empty));
        }
        // The structural change is fired before the newline is removed, so listeners see it before
        // the removal's own events.
        changes.end();
        document.fireChangedUpdate(changes);
        if (apart) {
            try {
                document.remove(newline, 1);
            } catch (BadLocationException e) {
                // An offset outside the document is wrapped as an unchecked exception.
                throw new IllegalStateException(e);
            }
        }
        return kept;
    }
}
