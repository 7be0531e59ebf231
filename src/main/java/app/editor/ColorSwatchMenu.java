/*
 * Lays out a popup of colour swatches from an action's sub-items, built on the first setVisible
 * call and never rebuilt. Sub-items with a "color" value become 18 by 18 swatch buttons in rows of
 * up to ten. Unnamed sub-items become separator rows with 7 pixels above and below, and other
 * named ones become full-width items. popoutFactory returns a thunk that makes a fresh menu on
 * every get, so each new menu reads the sub-items again.
 */
package app.editor;

import com.lorvoria.editlive.java2.editor.actionhandler.LorvoriaAction;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Rectangle;
import java.util.Iterator;
import java.util.List;

import javax.swing.Action;
import javax.swing.JPopupMenu;

/**
 * This class represents the popout menu associated with a color swatch button (or the color field button):
 * a popout menu with some swatches.
 *
 */
public final class ColorSwatchMenu extends JPopupMenu {
   private static final Dimension BUTTON_SIZE = new Dimension(18, 18);

   private final LorvoriaAction action;
   /**
    * Cleared after the first build, because each later show would otherwise append a second copy
    * of every entry.
    */
   private boolean needsBuild = true;

   public ColorSwatchMenu(final LorvoriaAction action) {

      this.action = action;

      ComponentFactory.applyOrientation(this);

      setLayout(new GridBagLayout());
   }

   public static Thunk<JPopupMenu> popoutFactory(final LorvoriaAction action) {
      return new Thunk<JPopupMenu>() {
         @Override
         public JPopupMenu get() {
            return new ColorSwatchMenu(action);
         }
      };
   }

   @Override
   public void setVisible(boolean visible) {

      if (needsBuild) {
         final List<LorvoriaAction> subItems = action.getSubItems();
         final GridBagConstraints separatorConstraints = createRowConstraints();
         separatorConstraints.insets = new Insets(7, 0, 7, 0);

         final GridBagConstraints itemConstraints = createRowConstraints();
         final GridBagConstraints swatchConstraints = new GridBagConstraints();
         swatchConstraints.anchor = GridBagConstraints.LINE_END;

         final Iterator<LorvoriaAction> children = subItems.iterator();
         int xPos = 1;
         int innerCount = 0;

         while (children.hasNext()) {
            final LorvoriaAction child = children.next();

            // swatch button
            if (child.getValue("color") != null) {

               final MenuItem button = new MenuItem(child);
               ComponentSetup.setFixedSize(button, BUTTON_SIZE);
               // innerCount counts swatches only, so names run button0, button1 and so on,
               // whatever separators or items lie between them.
               button.setName("button" + innerCount);

               innerCount++;

               // at most ten swatches per row
               if (xPos == 10 || !children.hasNext()) {
                  swatchConstraints.gridwidth = GridBagConstraints.REMAINDER;
                  xPos = 1;
               } else {
                  swatchConstraints.gridwidth = 1;
                  xPos++;
               }
               add(button, swatchConstraints);

            } else if (child.getValue(Action.NAME) == null) {
               // Unnamed entries become separators
               final JPopupMenu.Separator jSeparator = new JPopupMenu.Separator();
               ComponentSetup.setFixedSize(jSeparator, new Dimension(2, 2));
               add(jSeparator, separatorConstraints);
            } else {
               final MenuItem item = new MenuItem(child);

               // Other named actions become full-width items
               add(item, itemConstraints);
            }
         }

         needsBuild = false;
      }

      super.setVisible(visible);
   }

   /**
    * gridx 0 with REMAINDER width starts each such component in the first column and spans it
    * across every column. weightx 1 with horizontal fill stretches it to the menu's width.
    */
   private static GridBagConstraints createRowConstraints() {
      final GridBagConstraints r = new GridBagConstraints();
      r.anchor = GridBagConstraints.CENTER;
      r.weightx = 1;
      r.gridx = 0;
      r.fill = GridBagConstraints.HORIZONTAL;
      r.gridwidth = GridBagConstraints.REMAINDER;
      return r;
   }

   @Override
   protected void paintComponent(Graphics g) {
      // Fills only the clip area with the background colour instead of calling the superclass
      // painting.
      Rectangle bounds = g.getClipBounds();
      GraphicsUtil.fillRectangleBounds(g, bounds, getBackground());
   }
}
