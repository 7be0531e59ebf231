package com.lorvoria.editlive.common;

import app.editor.IconTextBox;

import java.awt.event.MouseEvent;

/**
 * Told when the view of a custom tag is clicked.
 */
public interface ViewClickListener {
    /**
     * The view belongs to the clicked custom tag; the event gives the position and click count.
     */
    void mouseClicked(IconTextBox view, MouseEvent event);
}
