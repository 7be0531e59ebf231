package app.editor;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.MenuSelectionManager;

public final class MenuDismisser {

  /**
   * Keeps only components that are ToolbarToggleButton; the rest map to empty and drop out.
   */
  private static final Mapper<JComponent, Maybe<ToolbarToggleButton>> componentMenus = TypeCasts
      .castFunction(ToolbarToggleButton.class);
  private static final ActionListener clearMenuListener = new ActionListener() {
    public void actionPerformed(final ActionEvent e) {
      MenuSelectionManager.defaultManager().clearSelectedPath();
    }

  };

  /**
   * Makes every toolbar toggle button among the components close open menus when
   * it is clicked.
   */
  public static void dismissMenus(List<JComponent> toolbarComponents) {
    // Each call adds the shared listener again, so calling twice on the same items makes it fire
    // twice per click.
    List<ToolbarToggleButton> toolbarMenus = Lists.flatMapAll(componentMenus, toolbarComponents);
    for (ToolbarToggleButton menuItem : toolbarMenus) {          
      menuItem.addActionListener(clearMenuListener);
      
    }
  }
  
}
