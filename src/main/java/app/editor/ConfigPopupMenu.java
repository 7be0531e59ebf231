/*
 * Builds a popup of check items, one per configured language bundle, plus a final item that clears
 * the choice. The language is read from the editor's LANG input attribute and parsed into a Token.
 * A bundle whose second value equals that token is shown checked. If no bundle matches, a checked
 * entry for the detected token is added at the top. Picking an item passes the chosen bundle, or
 * an empty Maybe for the final item, to the config consumer. The menu is rebuilt whenever it goes
 * from hidden to shown, so the checks follow the current input attributes.
 */
package app.editor;

import com.lorvoria.editlive.java2.config.ConfigBundle;
import com.lorvoria.editlive.java2.editor.actionhandler.LorvoriaAction;

import java.awt.Component;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JSeparator;
import javax.swing.text.html.HTML;

public final class ConfigPopupMenu
  extends JPopupMenu {
  private final Thunk<EditLivePane> editorProvider;

  private ConfigPopupMenu(ValueConsumer<Maybe<ConfigBundle>> configProvider, Thunk<EditLivePane> editorProvider, List<ConfigBundle> configs) {
    this.configProvider = configProvider;
    this.configs = configs;
    this.editorProvider = editorProvider;
  }

  /**
   * The constructor assigns the fields before populate runs, so the first build can already use
   * the editor and the config list.
   */
  public static ConfigPopupMenu create(ValueConsumer<Maybe<ConfigBundle>> configProvider, Thunk<EditLivePane> editorProvider, List<ConfigBundle> configs) {
    ConfigPopupMenu configPopup = new ConfigPopupMenu(configProvider, editorProvider, configs);
    configPopup.populate();
    return configPopup;
  }

  private void populate() {
    final List<ConfigBundle> items = this.configs;
    // Empty when the attribute is missing or the token parser yields nothing; every bundle is then
    // unchecked.
    final Maybe auto = LanguageDirectionAction.findAttributeValue(this.editorProvider.get().getInputAttributes(), HTML.Attribute.LANG).flatMap(Token.parser);
    MenuItems menuItems;
    {
      final List map = new LinkedList();
      boolean foundEnabled = false;
      final Iterator e = items.iterator();
      while(e.hasNext()) {
        final ConfigBundle item = (ConfigBundle)e.next();
        // Checked only when a token was detected and it equals the bundle's second value; with no
        // token, mapOr gives FALSE.
        final JCheckBoxMenuItem menuItem = createItem(item, Boolean.valueOf(((Boolean)auto.mapOr(EnumSupport.equalTo(item.second), Boolean.FALSE)).booleanValue()));
        // Once any item is checked the flag stays true, so later unchecked items cannot reset it.
        if(!foundEnabled && !menuItem.isSelected()) {
          foundEnabled = false;
        } else {
          foundEnabled = true;
        }
        map.add(menuItem);
      }

      // Offer the detected language when no configured entry matches it
      final Iterator autoTokens = auto.iterator();
      while(autoTokens.hasNext()) {
        final Token other = (Token)autoTokens.next();
        if(!foundEnabled) {
          // Inserted at index 0 so the detected language heads the list; its name and value are
          // both the token, with left-to-right direction.
          map.add(0, createItem(ConfigBundle.of(other, other, DirectionSetting.LTR), Boolean.valueOf(true)));
        }
      }
      final JMenuItem autoItem = ComponentFactory.newMenuItem(new LorvoriaAction(ResourceStrings.getString(1705)));
      autoItem.addActionListener(ActionListenerWrapper.toActionListener(new ThunkAction() {
        @Override
        public void run() {
          // Passing an empty Maybe tells the consumer that no explicit configuration is chosen.
          configProvider.accept(Maybe.<ConfigBundle>empty());
        }
      }));
      menuItems = new MenuItems(map, autoItem);
    }
    // Order is fixed: check items first, then a separator, then the clearing item last.
    final List components = new LinkedList();
    components.addAll(menuItems.checkBoxes);
    components.add(new JSeparator());
    components.add(menuItems.actionItem);
    for (Object menuItem : components) {
      add((Component) menuItem);
    }
  }

  public static final class MenuItems {
    public final List<JCheckBoxMenuItem> checkBoxes;
    public final JMenuItem actionItem;

    public MenuItems(List<JCheckBoxMenuItem> checkBoxes, JMenuItem actionItem) {
      this.checkBoxes = checkBoxes;
      this.actionItem = actionItem;
    }
  }

  /**
   * The label comes from item.first; the flag only sets the initial check state, and the listener
   * always sends this item wrapped in Maybe.some.
   */
  private JCheckBoxMenuItem createItem(final ConfigBundle item, Boolean largeevenodds) {
    final JCheckBoxMenuItem menuItem = ComponentFactory.newCheckBoxMenuItem(item.first.toString());
    menuItem.addActionListener(ActionListenerWrapper.toActionListener(new ThunkAction() {
      @Override
      public void run() {
        configProvider.accept(Maybe.some(item));
      }
    }));
    menuItem.setSelected(largeevenodds.booleanValue());
    return menuItem;
  }

  @Override
  public final void setVisible(boolean visible) {
    // Rebuilds only on the hidden-to-shown change; calling setVisible(true) on a menu that is
    // already showing keeps the current items.
    if(visible && !this.isVisible()) {
      // Old items must be removed first, or each showing would append a second copy of every
      // entry.
      this.removeAll();
      populate();
    }
    super.setVisible(visible);
  }

  private final ValueConsumer<Maybe<ConfigBundle>> configProvider;
  private final List<ConfigBundle> configs;
}
