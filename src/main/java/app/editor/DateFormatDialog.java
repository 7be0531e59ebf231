/*
 * Shows a dialog listing the current date and time rendered in several DateFormat styles for the
 * resource locale, and the user picks one sample string. Both constructors run the same layout
 * build. Callers register an OK listener through addActionListener, then read the chosen string
 * with getSelectedFormat. addComponent names the component that the button panel returns focus to.
 */
package app.editor;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionListener;
import java.text.DateFormat;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.Locale;

import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.ScrollPaneConstants;

public final class DateFormatDialog extends JDialog {
    private final DialogButtonPanel buttons = new DialogButtonPanel(this);
    private JList formatList;

    public DateFormatDialog(Frame frame) {
        super(frame);
        buildLayout();
    }

    public DateFormatDialog(Dialog dialog) {
        super(dialog);
        buildLayout();
    }

    private void buildLayout() {
        Date date = new Date();
        Locale locale = ResourceStrings.getLocale();
        // A LinkedHashSet keeps the insertion order below while dropping styles that render
        // identically, so the list can hold fewer than ten entries. For example, if SHORT and
        // MEDIUM date output match for a locale, only the first of them appears.
        LinkedHashSet<String> formats = new LinkedHashSet<String>();
        formats.add(formatDate(date, locale, DateFormat.SHORT));
        formats.add(formatDate(date, locale, DateFormat.FULL));
        formats.add(formatDate(date, locale, DateFormat.LONG));
        formats.add(formatDate(date, locale, DateFormat.MEDIUM));
        // Date-time entries always use MEDIUM for the date part and vary only the time style.
        formats.add(formatDateTime(date, locale, DateFormat.SHORT));
        formats.add(formatDateTime(date, locale, DateFormat.FULL));
        formats.add(formatTime(date, locale, DateFormat.SHORT));
        formats.add(formatTime(date, locale, DateFormat.MEDIUM));
        formats.add(formatTime(date, locale, DateFormat.LONG));
        formats.add(formatTime(date, locale, DateFormat.FULL));

        setResizable(false);
        setTitle(ResourceStrings.getString(1202));
        JLabel label = ComponentFactory.newLabel(
                ResourceStrings.getString(1203));

        JList list = ComponentFactory.newList(formats);
        list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        // Index 0 is the short date, the first entry added, so a selection exists from the start.
        list.setSelectedIndex(0);
        list.setVisibleRowCount(12);
        Dimension d = list.getPreferredSize();
        // Widens the preferred size by 30 pixels beyond the widest entry while keeping the natural
        // height.
        list.setPreferredSize(new Dimension(d.width + 30, d.height));
        formatList = list;

        JScrollPane scrollPane = new JScrollPane(formatList,
                ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS,
                ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        JPanel buttonPanel = buttons.buildDefaultPanel();

        Container content = getContentPane();
        content.setLayout(new GridBagLayout());
        // One constraints object is reused for all three rows, so each later row keeps the left
        // and right insets of 20 set here unless it changes them.
        GridBagConstraints c = new GridBagConstraints();
        c.anchor = GridBagConstraints.LINE_START;
        c.insets.top = 20;
        c.insets.left = 20;
        c.insets.right = 20;

        content.add(label, c);

        c.gridy = 1;
        // The list row drops the top inset so it sits right under the label, and leaves 12 pixels
        // below.
        c.insets.top = 0;
        c.insets.bottom = 12;
        content.add(scrollPane, c);

        c.gridy = 2;
        // The button row aligns to the trailing edge with a 20-pixel bottom margin. Its top inset
        // stays 0 from the previous row.
        c.anchor = GridBagConstraints.LINE_END;
        c.insets.bottom = 20;
        LayoutHelper.addPaddedComponent(content, buttonPanel, c);

        pack();
        ComponentFactory.centerDialog(this);
    }

    private static String formatDateTime(Date date, Locale locale, int style) {
        return DateFormat.getDateTimeInstance(
                DateFormat.MEDIUM, style, locale).format(date);
    }

    private static String formatTime(Date date, Locale locale, int style) {
        return DateFormat.getTimeInstance(style, locale).format(date);
    }

    private static String formatDate(Date date, Locale locale, int style) {
        return DateFormat.getDateInstance(style, locale).format(date);
    }

    public final String getSelectedFormat() {
        // Relies on the initial selection; toString turns the list value back into the displayed
        // string.
        return formatList.getSelectedValue().toString();
    }

    public final void addActionListener(ActionListener al) {
        buttons.addOkListener(al);
    }

    public final void addComponent(Component c) {
        buttons.setFocusReturn(c);
    }
}
