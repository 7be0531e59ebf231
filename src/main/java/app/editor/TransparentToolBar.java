/*
 * A toolbar that can skip painting its own background and that passes opacity changes on to its
 * children.
 */
package app.editor;

import java.awt.Component;
import java.awt.Graphics;

import javax.swing.JComponent;
import javax.swing.JToolBar;

public final class TransparentToolBar extends JToolBar {
  private final boolean transparent;

  public TransparentToolBar(final boolean transparent) {
    super();
    this.transparent = transparent;
  }
  
  @Override
  public final void setOpaque(final boolean isOpaque) {
    super.setOpaque(isOpaque);
    // Only the direct JComponent children present at this call are updated; items added later keep
    // their own opacity.
    for (final Component m : getComponents())
      for (final JComponent component : TypeCasts.castOrEmpty(m, JComponent.class))
        component.setOpaque(isOpaque);
  }

  @Override
  protected final void paintComponent(final Graphics g) {
    if (! transparent) {
      super.paintComponent(g);
    }
  }
}
