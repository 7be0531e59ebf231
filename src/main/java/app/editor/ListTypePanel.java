/*
 * Builds a panel of toggle buttons, one per list type entry, with unordered types on the first row
 * and ordered types on the second. All buttons share one value group, which maps each button to
 * its list style, and one item listener. Whenever a button becomes selected, the listener pushes
 * the group's selection to the level controls, when present, and to the type combo. itemsSupplier
 * lets callers read the current selection from the group on demand.
 */
package app.editor;

import com.lorvoria.editlive.java2.editor.lists.ListState;
import com.lorvoria.editlive.java2.editor.lists.ListStyle;
import com.lorvoria.editlive.java2.editor.lists.ListStyleType;
import com.lorvoria.editlive.java2.editor.lists.ListTypeEntry;
import com.lorvoria.editlive.java2.editor.lists.ToggleButtonUis;

import java.awt.BorderLayout;
import java.awt.GridBagLayout;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JToggleButton;

public final class ListTypePanel {
    public final JComponent panel;
    public final Thunk<Maybe<ListStyle>> itemsSupplier;

    private ListTypePanel(final JComponent panel, final Thunk<Maybe<ListStyle>> itemsSupplier) {
        this.itemsSupplier = itemsSupplier;
        this.panel = panel;
    }

    @SuppressWarnings({"PMD.CyclomaticComplexity"})
    public static ListTypePanel create(
            final ListState state, final Maybe<ListLevelControls> levelControls, final ListTypeCombo typeCombo) {
        final ValueButtonGroup<ListStyle> group = new ValueButtonGroup<ListStyle>();
        final ItemListener listener = new ItemListener() {
            @SuppressWarnings({"PMD.OnlyOneReturn"})
            @Override
            public void itemStateChanged(final ItemEvent event) {
                // Only SELECTED events are forwarded, so a deselection on its own sends nothing.
                if (event.getStateChange() == ItemEvent.SELECTED) {
                    final Maybe<ListStyle> listStyle = group.getSelectedValue();
                    // Iterating the Maybe skips this step when no level controls were supplied.
                    for (final ListLevelControls v : levelControls) {
                        v.selectionListener.accept(listStyle);
                    }
                    typeCombo.itemsSource.accept(listStyle);
                }
            }
        };

        final Mapper<ListTypeEntry, AbstractButton> buttonFactory = new Mapper<ListTypeEntry, AbstractButton>() {
            @SuppressWarnings({"PMD.OnlyOneReturn"})
            @Override
            public AbstractButton apply(final ListTypeEntry entry) {
                final ActionBuilder action = ActionBuilder.ofIconOption(entry.label, entry.icon);
                final ListStyle listStyle = entry.style;

                // The action command records the list tag in lower case, followed by the mapped
                // CSS names of the style types.
                final String command = "tag: "
                        + listStyle.tag.htmlTag.toString().toLowerCase() + " list style type: "
                        + listStyle.styles.map(new Mapper<ListStyleType, String>() {
                            @Override
                            public String apply(final ListStyleType lst) {
                                return lst.cssName;
                            }
                        });

                // Each toggle gets the entry's label and icon, a toggle UI sized by
                // ListTypeEntry.ICON_SIZE, and the fixed preview size set below.
                final JToggleButton toggle = ComponentFactory.newToggleButton(
                        action.withActionCommand(command), ToggleButtonUis.createToggleUi(ListTypeEntry.ICON_SIZE));
                toggle.setOpaque(false);
                toggle.setBorderPainted(false);
                toggle.setPreferredSize(ListTypeEntry.PREVIEW_SIZE.toDimension());
                // The listener and the group entry are added before setSelected below, so
                // preselecting a button already forwards its style, and the group can report it.
                toggle.addItemListener(listener);
                group.add(toggle, listStyle);

                for (final ListStyle ls : state.listType) {
                    // Preselects by identity: only the very ListStyle object held by the state
                    // matches, not an equal copy.
                    if (listStyle == ls) {
                        toggle.setSelected(true);
                    }
                }
                return toggle;
            }
        };

        final List<ListTypeEntry> orderedTypes = ListTypeEntry.orderedTypes();
        final List<ListTypeEntry> unorderedTypes = ListTypeEntry.unorderedTypes();

        // mapList calls the factory for each entry, so buttons are created, registered and
        // possibly preselected in entry order.
        final List<AbstractButton> orderedItems =
                Lists.mapList(buttonFactory, orderedTypes);
        final List<AbstractButton> unorderedItems =
                Lists.mapList(buttonFactory, unorderedTypes);

        final JPanel buttons = new JPanel(new GridBagLayout());
        ComponentFactory.applyOrientation(buttons);
        GridBagBuilder.start()
                .withDefaultPadding()
                .addAll(buttons, unorderedItems, 4)
                .nextRow()
                .addAll(buttons, orderedItems, 4);

        final JPanel holder = new JPanel(new BorderLayout());
        holder.add(buttons, BorderLayout.LINE_START);
        // Reads the group live, so later clicks are reflected.
        final Thunk<Maybe<ListStyle>> selected = new Thunk<Maybe<ListStyle>>() {
            @Override
            public Maybe<ListStyle> get() {
                return group.getSelectedValue();
            }
        };
        Maps.toMap(Zips.zip(
                Lists.mapList(new Mapper<ListTypeEntry, ListStyle>() {
                    @Override
                    public ListStyle apply(final ListTypeEntry entry) {
                        return entry.style;
                    }
                }, ListConcat.concat(orderedTypes, unorderedTypes)),
                ListConcat.concat(orderedItems, unorderedItems)));
        return new ListTypePanel(holder, selected);
    }
}
