/*
 * Renders a tab as a toggle button that wraps the given contents in a padded panel, whose border
 * and background follow the selection state. An item listener restyles the panel on every select
 * and deselect. paint adds a dashed focus outline and, for a selected tab, repaints some edges in
 * the selected color. The maximum height is fixed, so a vertical box does not stretch the tabs.
 */
package app.editor;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Graphics;
import java.awt.SystemColor;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.border.Border;
import javax.swing.border.CompoundBorder;
import javax.swing.plaf.basic.BasicGraphicsUtils;

public final class ToggleTab extends ToolTipToggleButton {
    private static Color focusColor = SystemColor.controlShadow.darker();

    private final JPanel contentPanel;
    private final Color selectedColor;
    private final Color background;
    private final Color borderColor;

    public ToggleTab(Component contents, Color selectedColor,
            Color background, Color borderColor) {
        this.selectedColor = selectedColor;
        this.background = background;
        this.borderColor = borderColor;

        setBorder(BorderFactory.createEmptyBorder());
        contentPanel = new JPanel(new FlowLayout(FlowLayout.LEADING, 0, 5));
        contentPanel.add(contents);

        getModel().addItemListener(new ItemListener() {
            @Override
            public final void itemStateChanged(ItemEvent ie) {
                if (ie.getStateChange() == ItemEvent.SELECTED) {
                    Border bottomLine = BorderFactory.createMatteBorder(
                            0, 0, 1, 0, ToggleTab.this.borderColor);
                    // Selected tabs lose the right-hand line, replaced by a 1-pixel gap, so the
                    // tab opens into the area beside it; the bottom line stays.
                    Border rightGap = BorderFactory.createEmptyBorder(0, 0, 0, 1);
                    Border border = new CompoundBorder(bottomLine, rightGap);
                    styleCell(contentPanel, border, ToggleTab.this.selectedColor);
                } else if (ie.getStateChange() == ItemEvent.DESELECTED) {
                    applyBorder();
                }
            }});

        add(contentPanel);
        // Starts in the deselected style, with lines on the bottom and on the right.
        applyBorder();
    }

    private void applyBorder() {
        Border border = BorderFactory.createMatteBorder(0, 0, 1, 1, borderColor);
        styleCell(contentPanel, border, background);
    }

    private static void styleCell(JPanel panel, Border border, Color bg) {
        panel.setBorder(border);
        panel.setBackground(bg);
    }

    @Override
    public final void paint(Graphics g) {
        super.paint(g);
        if (this.hasFocus()) {
            g.setColor(focusColor);
            int w = getWidth();
            int h = getHeight();
            // The dashed outline is drawn one pixel shorter than the button's height.
            BasicGraphicsUtils.drawDashedRect(g, 0, 0, w, h - 1);
            if (isSelected()) {
                g.setColor(selectedColor);
                // For a selected tab, the right edge is painted over in the selected color from
                // row 1 to h - 3, covering the dashed outline along that side.
                g.drawLine(w - 1, 1, w - 1, h - 3);
                Container parent = getParent();
                // The top edge is covered as well, but only for the first tab in its parent.
                boolean isFirstChild = parent != null
                        && parent.getComponentCount() > 0
                        && parent.getComponent(0).equals(this);
                if (isFirstChild) {
                    g.drawLine(1, 0, w - 1, 0);
                }
            }
        }
    }

    @Override
    public final Dimension getMaximumSize() {
        Dimension d = super.getMaximumSize();
        // Keeps the inherited width but caps the height at 44 pixels, so a vertical box gives each
        // tab at most that height.
        return new Dimension(d.width, 44);
    }
}
