/*
 * A scrollbar that paints nothing and reports zero preferred, minimum and maximum sizes, so it
 * takes no layout space while still holding a scroll model.
 */
package app.editor;

import java.awt.Dimension;
import java.awt.Graphics;

import javax.swing.JScrollBar;

public final class ZeroSizeScrollBar extends JScrollBar {
  private static final Dimension ZERO_SIZE = new Dimension(0, 0);

  @Override
  public void paint(Graphics g) {
  }

  @Override
  public Dimension getPreferredSize() {
    return ZERO_SIZE;
  }

  @Override
  public Dimension getMinimumSize() {
    return ZERO_SIZE;
  }

  @Override
  public Dimension getMaximumSize() {
    return ZERO_SIZE;
  }
}
