/*
 * A popup menu listing the size presets, then an auto item and a custom item, with a check mark on
 * the entry matching the current ToolbarState. The state comes from the choice thunk and is read
 * again each time the menu opens, when every item is rebuilt; choosing an item calls its callback,
 * with the preset's size for preset items.
 */
package app.editor;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComponent;
import javax.swing.JPopupMenu;
import javax.swing.JSeparator;

public final class SizeMenu extends JPopupMenu {
  private final Thunk<ToolbarState> choice;
  private final ValueConsumer<Integer> onSizeSelected;
  private final ThunkAction onAutoSelected;
  private final ThunkAction onCustomSelected;

  public SizeMenu(Thunk<ToolbarState> choice, ThunkAction onAutoSelected, ThunkAction onCustomSelected, ValueConsumer<Integer> onSizeSelected) {
    this.choice = choice;
    this.onSizeSelected = onSizeSelected;
    this.onAutoSelected = onAutoSelected;
    this.onCustomSelected = onCustomSelected;
    this.populate(this.buildItems(this.choice.get()));
  }

  @Override
  public void setVisible(boolean visible) {
    // Rebuilds only on the hidden-to-shown transition, so the check marks reflect the state at the
    // moment the menu opens.
    if (visible && !this.isVisible()) {
      this.removeAll();
      this.populate(this.buildItems(this.choice.get()));
    }

    super.setVisible(visible);
  }

  private MenuItems buildItems(ToolbarState initial) {
    // A fixed size equal to a preset is shown as that preset: fixed 768 becomes
    // alternateValue(768), so the 768 preset is checked instead of the custom item. Other states
    // pass through unchanged.
    Maybe<ToolbarState> naivePreset = initial.asFixed().flatMap(new Mapper<Integer, Maybe<ToolbarState>>() {
      @Override
      public Maybe<ToolbarState> apply(final Integer i) {
        // @formatter:off
        return Iterables.<SizePreset>findFirst(new SizeEqualsFilter(i), SizePresets.PRESETS)
          .map(new SizeToChoice());
        // @formatter:on
      }
    });
    final ToolbarState choice = naivePreset.orValue(initial);
    // @formatter:off
    List<JCheckBoxMenuItem> sizeItems = Lists.mapList(new Mapper<SizePreset, JCheckBoxMenuItem>() {
          @Override
          public JCheckBoxMenuItem apply(final SizePreset preset) {
            JCheckBoxMenuItem item = ComponentFactory.newCheckBoxMenuItem(preset.label, preset.icon);

            // The loop body runs at most once, and only for an alternate state, so a preset is
            // checked when its size equals that value.
            for (Integer size : choice.asAlternate()) {
              item.setSelected(size.equals(preset.size));
            }

            // Each item passes its own preset size to onSizeSelected.
            item.addActionListener(ActionListenerWrapper.toActionListener(Partials.bindConsumerThunk(SizeMenu.this.onSizeSelected, preset.size)));
            return item;
          }
    }, SizePresets.PRESETS);
    // @formatter:on

    JCheckBoxMenuItem autoItem = ComponentFactory.newCheckBoxMenuItem(ResourceStrings.getString(1623), IconLibrary.getFitSizeIcon());
    for (Unit unit : choice.asAuto()) {
      autoItem.setSelected(true);
    }
    autoItem.addActionListener(ActionListenerWrapper.toActionListener(this.onAutoSelected));

    JCheckBoxMenuItem customItem = ComponentFactory.newCheckBoxMenuItem(ResourceStrings.getString(1624) + "...");
    // Only a fixed size matching no preset reaches this point, checking the custom item and
    // showing its size, for example "(900px)...".
    for (Integer size : choice.asFixed()) {
      customItem.setSelected(true);
      customItem.setText(ResourceStrings.getString(1624) + " (" + size + "px)...");
    }
    customItem.addActionListener(ActionListenerWrapper.toActionListener(this.onCustomSelected));

    return new MenuItems(autoItem, customItem, sizeItems);
  }

  private void populate(MenuItems menuItems) {
    // @formatter:off
    List<? extends JComponent> other = Arrays.asList(
        new JSeparator(),
        menuItems.autoItem,
        new JSeparator(),
        menuItems.customItem);

    // Presets come first, then a separator, the auto item, another separator and the custom item.
    List<JComponent> items = new ArrayList<>(menuItems.sizeItems.size() + other.size());
    items.addAll(menuItems.sizeItems);
    items.addAll(other);
    ComponentSetup.addAll(this, items);
    // @formatter:on
  }

  public static final class MenuItems {
    public final List<JCheckBoxMenuItem> sizeItems;
    public final JCheckBoxMenuItem customItem;
    public final JCheckBoxMenuItem autoItem;

    public MenuItems(JCheckBoxMenuItem autoItem, JCheckBoxMenuItem customItem, List<JCheckBoxMenuItem> sizeItems) {
      this.sizeItems = sizeItems;
      this.customItem = customItem;
      this.autoItem = autoItem;
    }
  }
}
