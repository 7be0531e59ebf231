/*
 * One editable row of the media sources grid: a required label, a URL field, a format box and two
 * icon buttons whose actions are supplied by the caller. create builds a row, addTo places its
 * components in a panel at a given index, and toSource reads it back as a Source only when the URL
 * is non-empty. The row also carries the ClassList of the Source it was built from, so those
 * classes survive editing, and clear resets the URL, the format and that list.
 */
package app.editor;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

public final class SourceRow {
    private final Component label;
    private JTextField urlField;
    private final JComboBox typeBox;
    private final Component deleteButton;
    private final Component moveButton;
    private final List<Component> components;
    /**
     * Not final because clear replaces it with an empty list.
     */
    private ClassList source;

    private SourceRow(Component label, JTextField urlField, JComboBox typeBox, Component deleteButton, Component moveButton, ClassList source) {
        this.label = label;
        this.urlField = urlField;
        this.typeBox = typeBox;
        this.deleteButton = deleteButton;
        this.moveButton = moveButton;
        this.source = source;
        // Same order in which addTo places the components, so the move button is last.
        // RowList.insertAfter relies on that.
        Component[] components = {label, urlField, typeBox, deleteButton, moveButton};
        this.components = Arrays.asList(components);
    }

    public static SourceRow create(List<Format> formats, final Handler<SourceRow> addHandler,
            final Handler<SourceRow> removeHandler, Maybe<Source> source) {
        JLabel label = ComponentFactory.newRequiredLabel(ResourceStrings.getString(1641));
        JTextField urlField = ComponentFactory.newTextField();
        JComboBox typeBox = ComponentFactory.newComboBox();
        JButton deleteButton = ComponentFactory.newButton();
        JButton moveButton = ComponentFactory.newButton();
        // A blank row starts with no classes.
        ClassList classList = source.mapOr(Source.CLASS_LIST_OF, ClassList.empty());
        final SourceRow row = new SourceRow(label, urlField, typeBox, deleteButton, moveButton, classList);
        // NONE is added ahead of the given formats, and clear selects it again.
        typeBox.addItem(Format.NONE);
        for (Format format : formats) {
            typeBox.addItem(format);
        }
        // The field named deleteButton gets the add icons and addHandler, and moveButton gets the
        // remove icons and removeHandler. addTo places them as the fourth and fifth components.
        styleButton(row, deleteButton, IconLibrary.getAddDefaultIcon(), IconLibrary.getAddOverIcon(),
                IconLibrary.getAddDisabledIcon(), addHandler);
        styleButton(row, moveButton, IconLibrary.getRemoveDefaultIcon(), IconLibrary.getRemoveOverIcon(),
                IconLibrary.getRemoveDefaultIcon(), removeHandler);
        // The body runs only for a present Source, copying its URL and format into the fields.
        for (Source src : source) {
            urlField.setText(src.src);
            typeBox.setSelectedItem(src.format);
        }
        return row;
    }

    /**
     * Shows overIcon while the mouse is over the button and restores defaultIcon when it leaves. A
     * click passes the row to the handler.
     */
    private static void styleButton(final SourceRow row, final JButton button, final Icon defaultIcon,
            final Icon overIcon,
            Icon disabledIcon, final Handler<SourceRow> action) {
        button.setDisabledIcon(disabledIcon);
        button.setIcon(defaultIcon);
        button.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                action.accept(row);
            }
        });
        button.setBorder(BorderFactory.createEmptyBorder());
        button.setContentAreaFilled(false);
        button.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseEntered(MouseEvent mouseEvent) {
                button.setIcon(overIcon);
            }

            @Override
            public void mouseExited(MouseEvent mouseEvent) {
                button.setIcon(defaultIcon);
            }
        });
    }

    /**
     * The selected format is used as is, so NONE gives a Source with no type attribute. The
     * carried ClassList is reused unchanged.
     */
    public Maybe<Source> toSource(MediaKind k) {
        boolean nonEmpty = !urlField.getText().isEmpty();
        if (nonEmpty) {
            return Maybe.some(Source.create(k, (Format) typeBox.getSelectedItem(), urlField.getText(), source));
        }
        return Maybe.empty();
    }

    public Component getMoveButton() {
        return this.moveButton;
    }

    public Iterable<Component> getComponents() {
        return Collections.unmodifiableCollection(this.components);
    }

    /**
     * RowList calls this when removing the last row, so one blank row always stays.
     */
    public void clear() {
        this.urlField.setText("");
        this.typeBox.setSelectedItem(Format.NONE);
        this.source = ClassList.empty();
    }

    /**
     * The components take indexes i to i+4, and only the last one carries wrap, which ends the
     * grid row.
     */
    public void addTo(JPanel panel, int i) {
        panel.add(this.label, "hidemode 3", i);
        panel.add(this.urlField, "growx, hidemode 3", i + 1);
        panel.add(this.typeBox, "grow 0, hidemode 3", i + 2);
        panel.add(this.deleteButton, "grow 0, shrink 100, hidemode 3", i + 3);
        panel.add(this.moveButton, "grow 0, shrink 100, wrap, hidemode 3", i + 4);
    }
}
