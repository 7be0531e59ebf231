/*
 * Supplies the sub-items of the colour popout: the default entry first, then the base menu's
 * entries, then the no-change entry only when includeNoChange is set. Each entry made through the
 * overridden factory methods also gets an ActionForwarder. The forwarder sends the single listener
 * a new ActionEvent whose command is the entry's key, or a null command for the more-colours
 * entry.
 */
package app.editor;

import com.lorvoria.editlive.java2.config.ConfigSettings;
import com.lorvoria.editlive.java2.editor.actionhandler.LorvoriaAction;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.ImageIcon;
import javax.swing.text.html.StyleSheet;

/**
 * The menu items in the CSS color popout menu
 *
 */
public final class ColorPopoutActionList extends ColorMenuAction {
   /**
    * Both keys serve as the labels and the commands of the special entries. ColorParser.parse
    * turns a command equal to NO_CHANGE_KEY or DEFAULT_KEY back into the matching state rather
    * than a colour string.
    */
   public static final String DEFAULT_KEY = ResourceStrings.getString(51);
   public static final String NO_CHANGE_KEY = ResourceStrings.getString(873);

   private final boolean includeNoChange;
   private final ActionListener listener;

   public ColorPopoutActionList(final ConfigSettings config, ImageIcon icon, final ActionListener listener, boolean includeNoChange) {
      super(config, null, ResourceStrings.getString(863), icon, -1);
      this.listener = listener;
      this.includeNoChange = includeNoChange;
   }

   @Override
   protected List<LorvoriaAction> createStaticSubItems() {
      final List<LorvoriaAction> r = new ArrayList<LorvoriaAction>();

      // Subitems: default entry
      r.add(createColorAction(null, DEFAULT_KEY));

      // Subitems: those of the base menu
      final List<LorvoriaAction> base = super.createStaticSubItems();
      r.addAll(base);

      if (includeNoChange) {
         // Subitems: no change entry
         r.add(createColorAction(null, NO_CHANGE_KEY));
      }

      return r;
   }

   @Override
   protected LorvoriaAction createMoreColorsAction() {
      final LorvoriaAction r = super.createMoreColorsAction();
      r.addActionListener(new ActionForwarder(null));

      return r;
   }

   @Override
   protected LorvoriaAction createColorAction(StyleSheet css, final String color) {
      final LorvoriaAction r = super.createColorAction(css, color);
      r.addActionListener(new ActionForwarder(color));
      return r;
   }

   // --- CLASS IMPLEMENTATION ---

   final class ActionForwarder implements ActionListener {

      private final String command;

      public ActionForwarder(String command) {
         this.command = command;
      }

      @Override
      public final void actionPerformed(ActionEvent event) {
         // The original event is dropped: the listener sees this forwarder as the source, id -1
         // and the stored command only.
         int id = -1;
         ActionEvent e = new ActionEvent(this, id, command);
         listener.actionPerformed(e);
      }
   }
}
