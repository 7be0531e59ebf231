/*
 * Holds an element and its replacement text. When run, it passes a ReplaceElementOperation built
 * from itself to the editor's task queue. Any Throwable is logged together with the caret position
 * and is not rethrown.
 */
package com.lorvoria.editlive.java2.editor;

import app.editor.ThunkAction;

import javax.swing.text.Element;

final class ReplaceElementTask extends ThunkAction {
  /**
   * These fields are package-visible so that ReplaceElementOperation can read them directly.
   */
  final Editor.ReplaceContext owner;
  final Element element;
  final String text;

  ReplaceElementTask(final Editor.ReplaceContext owner, final Element element, final String text) {
    this.owner = owner;
    this.element = element;
    this.text = text;
  }

  @Override
  public final void run() {
    try {
      owner.editor.getTaskQueue().execute(new ReplaceElementOperation(this));
    } catch (Throwable t) {
      Editor.log.error("Failed to replace element at caret position" +
          owner.editor.textComponent.getCaretPosition(), t);
    }
  }
}
