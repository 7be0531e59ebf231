/*
 * When run, selects all content in the editor's text component.
 */
package com.lorvoria.editlive.java2.editor;

import app.editor.ThunkAction;

final class SelectAllTask extends ThunkAction {
  private Editor.TaskContext owner;

  SelectAllTask(final Editor.TaskContext owner) {
    this.owner = owner;
  }

   @Override
   public final void run() {
     owner.editor.textComponent.selectAll();
   }
}
