package com.lorvoria.editlive.java2.editor.operation;

import com.lorvoria.editlive.java2.editor.EditorDocument;

import app.editor.AttributeSetImpl;

import java.util.Collection;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Element;

/**
 * Sets and removes character attributes over a range: the runs of text are split at the range's
 * ends and each run inside gets its own element property change.
 */
public final class CharacterFormatOperation extends MultiSetPropertiesOperation {

    CharacterFormatOperation() {
    }

    public CharacterFormatOperation(int start, int end, AttributeSet addedAttributes, Collection<?> removedAttributes) {
        super(start, end, addedAttributes, removedAttributes);
    }

    @Override
    public boolean apply(EditorDocument doc) throws BadLocationException {
        // A second apply returns false and adds no per-run operations again.
        if (isApplied()) {
            return false;
        }
        final int start = getStartAffectedRange();
        final int end = getEndAffectedRange();
        // Splits the runs at both ends of the range without changing their attributes.
        doc.setCharacterAttributes(start, end - start, new AttributeSetImpl(), false);
        for (int offset = start; offset < end;) {
            // Runs are read after the split above, so none reaches outside start..end; each step
            // moves to the end of the current run.
            final Element run = doc.getCharacterElement(offset);
            addOperation(new ElementPropertiesOperation(run, addedProperties, removedProperties));
            offset = run.getEndOffset();
        }
        refresh(doc);
        setApplied(true);
        return true;
    }
}
