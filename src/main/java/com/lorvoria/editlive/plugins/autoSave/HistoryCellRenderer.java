/*
 * Renders the rows of the restore history list, which mixes Integer group headers with Date
 * values. Three header panels, one per group key, are built once in the constructor and reused on
 * every call, with their colours reset for the selection state each time. Any other value is cast
 * to Date and gets a freshly built row with an icon and a readable date.
 * HistoryListModel.getElementAt supplies these values: headers as Integer and entries as their
 * timestamps.
 */
package com.lorvoria.editlive.plugins.autoSave;

import com.lorvoria.date.DateUtils;
import com.lorvoria.editlive.plugins.Translator;

import app.editor.ComponentFactory;
import app.editor.Fonts;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.ListCellRenderer;
import javax.swing.border.CompoundBorder;
import javax.swing.border.LineBorder;
import javax.swing.border.MatteBorder;

final class HistoryCellRenderer implements ListCellRenderer {

    /**
     * Shared by the header label text and the one-pixel bottom separator line of each header
     * panel.
     */
    private final static Color labelColor = new Color(93, 159, 201);
    private final static LineBorder lightBorder = new LineBorder(new Color(248, 248, 248));
    private final static MatteBorder separatorBorder = new MatteBorder(0, 0, 1, 0, labelColor); 
    private final static Translator translator = new Translator(AutoSave.class);
    
    /**
     * Header panels are looked up by name; the same instance is returned every time its header is
     * painted, so its border and background must be reset on each call.
     */
    private List<JPanel> panels;

    public HistoryCellRenderer() {
        panels = new ArrayList<JPanel>();

        addEntry(HistoryListModel.RECENT, translator.getString(7));
        addEntry(HistoryListModel.HOUR, translator.getString(8));
        addEntry(HistoryListModel.DAY, translator.getString(9));
    }

    /**
     * Names the panel with the key's string form (for example HOUR gives "2"), which
     * getListCellRendererComponent compares against value.toString() to find it.
     */
    private void addEntry(Integer key, String value) {
        JPanel panel = new JPanel();
        panel.setName(key.toString());
        panel.setLayout(new BoxLayout(panel, BoxLayout.LINE_AXIS));
        ComponentFactory.applyOrientation(panel);
        panel.setBackground(Color.WHITE);
        // Separator on the outside and a light line inside; the selected state swaps only the
        // inner line.
        panel.setBorder(new CompoundBorder(separatorBorder, lightBorder));

        JLabel groupingLabel = ComponentFactory.newLabel(value);
        Fonts.applyRegularFont(groupingLabel);

        groupingLabel.setForeground(labelColor);
        panel.setForeground(labelColor);
        groupingLabel.setAlignmentY(Component.BOTTOM_ALIGNMENT);

        // An eight-pixel strut indents the label from the leading edge.
        panel.add(Box.createHorizontalStrut(8));
        panel.add(groupingLabel);
        panels.add(panel);
    }

    public Component getListCellRendererComponent(JList list,
                                                  Object value,
                                                  int index,
                                                  boolean isSelected,
                                                  boolean cellHasFocus) {

        if (value instanceof Integer) {
            // Linear scan over the three header panels; an Integer with no matching panel falls
            // through to a blank JPanel.
            Iterator it = panels.iterator();
            while (it.hasNext()) {
                JPanel panel = (JPanel) it.next();
                if (panel.getName().equals(value.toString())) {
                    if (isSelected) {
                        panel.setBorder(new CompoundBorder(separatorBorder, new LineBorder(new Color(240, 240, 240))));
                        panel.setBackground(new Color(240, 240, 240));
                    }
                    else {
                        panel.setBorder(new CompoundBorder(separatorBorder, lightBorder));
                        panel.setBackground(Color.WHITE);
                    }
                    return panel;
                }
            }
            return new JPanel();
        }
        else {
            // Date rows are built anew on every call rather than cached.
            JPanel listPanel = new JPanel();
            listPanel.setLayout(new FlowLayout(FlowLayout.LEADING));
            ComponentFactory.applyOrientation(listPanel);

            JLabel iconLabel = ComponentFactory.newLabel(RestoreDialog.newDocumentIcon);
            listPanel.add(iconLabel);

            // The cast assumes every non-Integer value is a Date; the model passes entry
            // timestamps here.
            String readableDate = DateUtils.getReadableDate((Date) value);
            String textToShow = " " + readableDate;
            JLabel dateLabel = ComponentFactory.newLabel(textToShow);

            // The label's height is set to the panel's preferred height while the panel holds only
            // the icon, so the date text lines up with the icon row.
            Dimension currentDimension = dateLabel.getPreferredSize();
            dateLabel.setPreferredSize(new Dimension(currentDimension.width, listPanel.getPreferredSize().height));

            listPanel.add(dateLabel);

            // Selection takes the list's own colours; otherwise rows alternate by index parity,
            // and because headers occupy indices too, the shading of entries shifts after each
            // header.
            if (isSelected) {
                Color selectBG = list.getSelectionBackground();
                listPanel.setBackground(selectBG);
                listPanel.setBorder(BorderFactory.createLineBorder(selectBG));
                dateLabel.setForeground(list.getSelectionForeground());
            }
            else if ((index % 2) == 0) {
                listPanel.setBackground(new Color(250, 250, 250));
                listPanel.setBorder(BorderFactory.createLineBorder(new Color(240, 240, 240)));
            }
            else {
                listPanel.setBackground(Color.WHITE);
                listPanel.setBorder(BorderFactory.createLineBorder(Color.WHITE));
            }

            return listPanel;
        }
    }
}
