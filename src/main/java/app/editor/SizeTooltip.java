/*
 * Shows a tooltip inside a container that reports a size and an origin, for example "200 x 100
 * (10, 20)". The tooltip is created and added on the first showSize, placed 5 pixels right of and
 * below the given point, and removed by hide.
 */
package app.editor;

import java.awt.Container;
import java.awt.Point;

import javax.swing.JToolTip;

public final class SizeTooltip
{
  private JToolTip tooltip;
  private Container container;

  public SizeTooltip(final Container container)
  {
    this.container = container;
  }

  public final void showSize(final Point p, final int width, final int height,
                             final int xOrigin, final int yOrigin)
  {
    if (tooltip == null)
    {
      tooltip = new JToolTip();
      container.add(tooltip);
    }

    tooltip.setTipText(width + " x " + height + " (" + xOrigin + ", " + yOrigin + ')');
    // Repaints the area the tooltip covered before it moves, so no stale copy is left behind.
    container.repaint(tooltip.getX(), tooltip.getY(),
                      tooltip.getWidth(), tooltip.getHeight());

    tooltip.setLocation(p.x + 5, p.y + 5);
    tooltip.setSize(tooltip.getPreferredSize());
    tooltip.repaint();
    tooltip.setVisible(true);
  }

  public final void hide()
  {
    if (tooltip != null)
    {
      tooltip.setVisible(false);
      container.remove(tooltip);
      // Clearing the field makes the next showSize create and add a new tooltip.
      tooltip = null;
    }
  }
}
