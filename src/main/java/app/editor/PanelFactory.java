/*
 * Creates panels with the given layout and a white background; createGridBagPanel is the
 * GridBagLayout shortcut used by the row builders.
 */
package app.editor;

import java.awt.Color;
import java.awt.GridBagLayout;
import java.awt.LayoutManager;

import javax.swing.JPanel;

public final class PanelFactory {
    public static JPanel createGridBagPanel() {
        return createPanel(new GridBagLayout());
    }

    public static JPanel createPanel(LayoutManager layout) {
        JPanel panel;
        (panel = new JPanel(layout)).setBackground(Color.white);
        return panel;
    }
}
