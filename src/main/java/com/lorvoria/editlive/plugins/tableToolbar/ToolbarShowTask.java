/*
 * Runnable task that moves the inline toolbar to the given element and then shows it; the bounds
 * are updated before showing so the toolbar appears already in place.
 */
package com.lorvoria.editlive.plugins.tableToolbar;

import com.lorvoria.editlive.ephoxaction.toolbar.InlineToolbar;

import app.editor.ThunkAction;

import javax.swing.text.Element;

final class ToolbarShowTask
        extends ThunkAction
{

    private InlineToolbar toolbar;

    private Element element;

    ToolbarShowTask(InlineToolbar toolbar, Element element)
    {
        this.toolbar = toolbar;
        this.element = element;
    }

    @Override
    public final void run()
    {
        toolbar.updateBounds(element);
        toolbar.showToolbar();
    }
}
