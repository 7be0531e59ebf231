/*
 * Runs a refresh of the owning editor, reached through the task context.
 */
package com.lorvoria.editlive.java2.editor;

import app.editor.ThunkAction;

final class RefreshTask extends ThunkAction {
  private Editor.TaskContext owner;

  RefreshTask(final Editor.TaskContext owner) {
    this.owner = owner;
  }

  @Override
  public final void run() {
    owner.editor.refresh();
  }
}
