/*
 * Toolbar placed against a text element or the current point, which can be shown, hidden and asked
 * whether it is visible.
 */
package com.lorvoria.editlive.ephoxaction.toolbar;

import javax.swing.text.Element;

public interface InlineToolbar {
    void updateBounds(Element element);

    void repositionAtCurrentPoint();

    void hideToolbar();

    void showToolbar();

    boolean isVisible();
}
