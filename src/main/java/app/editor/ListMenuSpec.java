/*
 * Holds everything ListMenu needs to build one list button. That is the message key for its label,
 * its icon, the event it fires, the list-update event for its own style, the other list-update
 * events, the accelerator, and the providers for drop-down and grid items. All fields are public
 * and final, but the indexes array is kept as given, so a caller that later changes it changes
 * what the spec holds.
 */
package app.editor;

import java.util.List;

import javax.swing.Icon;
import javax.swing.JMenuItem;

public final class ListMenuSpec {
    public final int labelKey;
    public final Icon icon;
    public final int eventId;
    public final int styleIndex;
    public final int[] indexes;
    public final int accelerator;
    public final Mapper<Unit, List<JMenuItem>> menuItemsProvider;
    public final Mapper<Unit, List<JMenuItem>> gridItemsProvider;

    private ListMenuSpec(final int labelKey,
                         final Icon icon,
                         final int eventId,
                         final int styleIndex,
                         final int[] indexes,
                         final int accelerator,
                         final Mapper<Unit, List<JMenuItem>> menuItemsProvider,
                         final Mapper<Unit, List<JMenuItem>> gridItemsProvider) {
        this.labelKey = labelKey;
        this.icon = icon;
        this.eventId = eventId;
        this.styleIndex = styleIndex;
        this.indexes = indexes;
        this.accelerator = accelerator;
        this.menuItemsProvider = menuItemsProvider;
        this.gridItemsProvider = gridItemsProvider;
    }

    public static ListMenuSpec create(final int labelKey,
                                      final Icon icon,
                                      final int eventId,
                                      final int styleIndex,
                                      final int[] indexes,
                                      final int accelerator,
                                      final Mapper<Unit, List<JMenuItem>> menuItemsProvider,
                                      final Mapper<Unit, List<JMenuItem>> gridItemsProvider) {
        // This is the only way to build a spec, since the constructor is private; the arguments
        // pass straight through in the same order.
        return new ListMenuSpec(labelKey, icon, eventId, styleIndex, indexes, accelerator, menuItemsProvider, gridItemsProvider);
    }
}
