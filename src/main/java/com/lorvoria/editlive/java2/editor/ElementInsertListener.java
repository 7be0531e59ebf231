package com.lorvoria.editlive.java2.editor;

import javax.swing.text.DefaultStyledDocument;

/**
 * Told of the element specs a document inserts, so it can follow what an insertion adds.
 */
public interface ElementInsertListener {

    /**
     * Offset is the document offset at which the specs are inserted.
     */
    void insertElements(int offset, DefaultStyledDocument.ElementSpec[] specs);

    void refresh();
}
