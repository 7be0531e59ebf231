/*
 * A popup menu that lays out rows of action entries as segmented capsule button groups inside a
 * toolbar. Instances are made through create or a supplier thunk. The contents are built when
 * visibility changes: setVisible runs layoutRefresher before the popup itself is shown.
 */
package app.editor;

import com.lorvoria.editlive.java2.editor.RuntimePlatform;

import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.util.Collections;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JPopupMenu;

public final class TablePopupMenu extends JPopupMenu {
  private final List<List<ActionEntry>> rows;
  private final StyleSettings context;

  private TablePopupMenu(StyleSettings context, List<List<ActionEntry>> rows) {
    this.context = context;
    this.rows = rows;
  }

  private final Mapper<List<ActionEntry>, List<JComponent>> componentFactory = new Mapper<List<ActionEntry>, List<JComponent>>() {
    @Override
    public final List<JComponent> apply(List<ActionEntry> model) {
      // Each row of entries becomes its own segmented capsule group, themed from the current
      // RuntimePlatform.platform.
      return ButtonGroups.buildGroups(Collections.singletonList(model), false, context,
        CapsuleScheme.forComponent(TablePopupMenu.this), SegmentStyle.SEGMENTED_CAPSULE,
        true, RuntimePlatform.platform);
    }
  };

  private final ThunkAction layoutRefresher = Memoize.memoize(new ThunkAction() {
    @Override
    public final void run() {
      final GridBagBuilder grid = GridBagBuilder.start().withPadding(3, 6, 3, 6);
      final TablePopupMenu menu = TablePopupMenu.this;

      // Each row is mapped to its own groups, then all are flattened in row order into one
      // component list.
      final List<List<JComponent>> groups = Lists.mapList(componentFactory, rows);
      final List<JComponent> actions = ListConcat.concatAll(groups);
      // The flattened components are handed to MenuDismisser before they are added to the toolbar.
      MenuDismisser.dismissMenus(actions);

      final int buttonHeight = context.overrideToolbarButtonDimension.height;

      final JComponent toolBar = ComponentFactory.newToolBar(context.useLorvoriaLookAndFeel);
      ComponentFactory.applyOrientation(toolBar);
      toolBar.setBorder(BorderFactory.createEmptyBorder());
      toolBar.setOpaque(false);
      // A GridLayout with two rows ignores the column count, so six components give two rows of
      // three and eight give two rows of four. The vertical gap equals the overridden toolbar
      // button height.
      toolBar.setLayout(new GridLayout(2, 3, 0, buttonHeight));
      for (final JComponent component : actions) {
        toolBar.add(component);
      }
      grid.add(menu, toolBar);
    }
  });

  /**
   * The constructor is private, so every menu gets its orientation and GridBagLayout here.
   */
  public static TablePopupMenu create(StyleSettings context, List<List<ActionEntry>> rows) {
    final TablePopupMenu menu = new TablePopupMenu(context, rows);
    ComponentFactory.applyOrientation(menu);
    menu.setLayout(new GridBagLayout());
    return menu;
  }

  public static Thunk<JPopupMenu> supplierOf(final StyleSettings context,
    final List<List<ActionEntry>> rows) {
    return new Thunk<JPopupMenu>() {
      @Override
      public final JPopupMenu get() {
        return TablePopupMenu.create(context, rows);
      }
    };
  }

  @Override
  public final void setVisible(boolean visible) {
    // Runs on both show and hide calls, through the Memoize.memoize wrapper.
    layoutRefresher.run();
    super.setVisible(visible);
  }
}
