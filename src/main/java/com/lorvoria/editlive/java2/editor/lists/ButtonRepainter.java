/*
 * Callback handed to HoverState.track by ButtonStatePainter; it ignores its argument and repaints
 * the button it was built with.
 */
package com.lorvoria.editlive.java2.editor.lists;

import app.editor.Callback;

import javax.swing.AbstractButton;

final class ButtonRepainter extends Callback
{
  private AbstractButton button;
  ButtonRepainter(AbstractButton button) {this.button = button;}
  @Override
  public final void accept(Object a)
  {
    button.repaint();
  }
}
