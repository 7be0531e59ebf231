/*
 * Fills a container with menu items built from groups of entries, dropping groups that yield no
 * items and placing a separator between the remaining ones. All components are added through one
 * action run by Dispatch.runNowOrLater.
 */
package app.editor;

import java.awt.Container;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

public final class ToolbarMenus {
	public static void addGroups(Container container, List<List<ActionEntry>> menuGroups) {
		Mapper<ActionEntry, JComponent> toMenuItem =
			entry -> {
				JMenuItem menuItem = entry.createMenuItem();
				ComponentFactory.applyOrientation(menuItem);
				return menuItem;
			};

		Mapper<List<JComponent>, Boolean> nonEmpty = entries -> !entries.isEmpty();
		// Filtering before separators are added means an empty group contributes neither items nor
		// a separator.
		List<List<JComponent>> groups = Lists.filter(nonEmpty, Lists.mapNestedLists(toMenuItem, menuGroups));
		List<JComponent> separated = Strings.intersperseLists(new Thunk<JComponent>() {
			@Override
			public JComponent get() {
				// A fresh Separator per gap, since a Swing component can have only one parent.
				return new JPopupMenu.Separator();
			}
		}, groups);
		ThunkAction composed = ComponentSetup.addAllAction(container, separated);
		Dispatch.runNowOrLater(composed);
	}
}
