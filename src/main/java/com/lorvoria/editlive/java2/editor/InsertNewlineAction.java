/*
 * Replaces the selection with a newline while keeping the caret's input attributes as they were
 * before the insert.
 */
package com.lorvoria.editlive.java2.editor;

import app.editor.AttributeCopier;
import app.editor.EditLivePane;

import java.awt.event.ActionEvent;

import javax.swing.text.MutableAttributeSet;
import javax.swing.text.TextAction;

public final class InsertNewlineAction extends TextAction
{
    public InsertNewlineAction(String name)
    {
        super(name);
    }

    @Override
    public final void actionPerformed(ActionEvent e)
    {
        EditLivePane target = (EditLivePane)getTextComponent(e);
        if (target != null)
        {
            if (target.isEditable() && target.isEnabled())
            {
                // Copied first, since replaceSelection can reset the input attributes; removing
                // the set's own names from itself then empties it before the copy is restored.
                final MutableAttributeSet attrs =
                    AttributeCopier.copyOf(target.getInputAttributes());
                target.replaceSelection("\n");
                final MutableAttributeSet inputAttributes = target.getInputAttributes();
                inputAttributes.removeAttributes(inputAttributes);
                inputAttributes.addAttributes(attrs);
            }
        }
    }
}
