/*
 * Replaces an element in the editor's document. It first removes the element, then inserts the
 * replacement text as HTML when that text is non-empty.
 */
package com.lorvoria.editlive.java2.editor;

import app.editor.ThrowingThunk;

import javax.swing.text.BadLocationException;

final class ReplaceElementOperation extends ThrowingThunk<BadLocationException> {
  private ReplaceElementTask task;

  ReplaceElementOperation(ReplaceElementTask task) {
    this.task = task;
  }

    @Override
    public final void run() throws BadLocationException{
        task.owner.editor.documentModifier.remove(task.element);
        // The caret position is read only after the removal.
        if (!task.text.isEmpty()) {
            task.owner.editor.documentModifier.insertHtml(task.owner.editor.textComponent.getCaretPosition(), task.text);
        }
    }
}
