/*
 * Shows a popup menu of grouped action entries and tidies it each time it opens or closes. On
 * opening, an item is shown if it is enabled or if its action's "showwhendisabled" value is
 * Boolean.TRUE. A separator is shown only when a visible item comes before it. On closing, every
 * child carrying the "spellCheckEntry" client property is collected and passed to
 * ComponentSetup.removeAll before the menu hides.
 */
package app.editor;

import java.awt.Component;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.JPopupMenu;

/**
 * This class implements a popup menu built from groups of action entries.
 *
 */
public final class ActionPopupMenu extends JPopupMenu {
   private final List<List<ActionEntry>> groups;

   public ActionPopupMenu(List<List<ActionEntry>> groups) {
      this.groups = groups;
      ToolbarMenus.addGroups(this, this.groups);
   }

   @Override
   public final void setVisible(boolean visible) {

      if (visible) {

         // True once a visible item has appeared since the last separator, and it starts false, so
         // a leading separator stays hidden. Example: separator, disabled A, separator, enabled B,
         // separator, disabled C leaves only B and the third separator visible after this loop.
         boolean needVisibleSep = false;

         for (int i = 0; i < getComponentCount(); i++) {
            final Component currentItem = getComponent(i);

            if (currentItem != null) {
               if (currentItem instanceof JPopupMenu.Separator) {
                  currentItem.setVisible(needVisibleSep);
                  needVisibleSep = false;
               } else {
                  boolean shouldBeVisible = false;

                  if (currentItem instanceof AbstractButton) {
                     final AbstractButton button = (AbstractButton) currentItem;
                     final Action action = button.getAction();
                     Object showWhenDisabled = action.getValue("showwhendisabled");
                     shouldBeVisible = Boolean.TRUE.equals(showWhenDisabled);
                  }

                  shouldBeVisible = shouldBeVisible || currentItem.isEnabled();

                  currentItem.setVisible(shouldBeVisible);
                  needVisibleSep |= shouldBeVisible;
               }
            } else {
               needVisibleSep = false;
            }
         }

         // If nothing visible follows the last separator, hide it
         if (getComponentCount() > 0 && !needVisibleSep) {
            // Walks back from the end and hides only the first visible separator it meets. In the
            // example above that is the separator before C, so the menu ends with B.
            for (int i = getComponentCount() - 1; i >= 0; i--) {
               Component currentItem = getComponent(i);
               if (currentItem instanceof JPopupMenu.Separator) {
                  if (currentItem.isVisible()) {
                     currentItem.setVisible(false);
                     break;
                  }
               }
            }
         }

      } else {
         List<JComponent> entries = new ArrayList<JComponent>();

         for (int i = 0; i < getComponentCount(); i++) {
            final Component component = getComponent(i);

            if (component instanceof JComponent) {
               final JComponent entry = (JComponent) component;
               final Object property = entry.getClientProperty("spellCheckEntry");

               if (property != null) {
                  entries.add(entry);
               }
            }
         }

         ComponentSetup.removeAll(this, entries);
      }

      super.setVisible(visible);
   }
}
