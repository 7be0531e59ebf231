/*
 * Returns a ThunkAction that rebuilds the host's container when run, so nothing is built when
 * buildPanel is called. It calls beforeLayout, clears the container and sets a BorderLayout. It
 * then adds a panel with a title and subtitle at the top and the scrolled item list from
 * ItemListPanels in the centre. Last it calls onLayoutDone.
 */
package app.editor;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.GridBagConstraints;
import java.util.Arrays;
import java.util.Collection;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.UIManager;

/**
 * Builds the panel listing the host's items.
 */
public final class PanelBuilder {
    public static ThunkAction buildPanel(final PanelHost Host) {
        return new ThunkAction() {
            public final void run() {
                Container Container = Host.getContainer();
                Host.beforeLayout();
                Container.removeAll();
                Container.setLayout(new BorderLayout());
                Collection Items = Host.getItems();
                final JPanel Panel = PanelFactory.createPanel(new BorderLayout());
                // An empty item collection still builds the list panel; only the subtitle text is
                // replaced by an empty label.
                boolean HasItems = !Items.isEmpty();
                JPanel TextPanel = PanelFactory.createGridBagPanel();
                JLabel TitleLabel;
                // Title text comes from ResourceStrings and is drawn in a light font of size 16.
                Fonts.applySizedLightFont(TitleLabel = ComponentFactory.newLabel(ResourceStrings.getString(1615)), 16);
                new GridRowAdder(TextPanel).addAll(Arrays.asList(new ComponentConstraints[] { new ComponentConstraints(TitleLabel, new GridBagConstraints() { { anchor = GridBagConstraints.LINE_START;gridwidth = GridBagConstraints.REMAINDER; weightx =1.0; fill =GridBagConstraints.HORIZONTAL; insets.left = 10;insets.top = 20;insets.bottom = 10; }}), new ComponentConstraints(ComponentFactory.newLabel(HasItems ? ResourceStrings.getString(1616) : ""), new GridBagConstraints() { { anchor = GridBagConstraints.LINE_START;  fill = GridBagConstraints.HORIZONTAL;  gridwidth = GridBagConstraints.REMAINDER;weightx =1.0;insets.bottom = 10;insets.left = 10;} })}));
                Panel.add(TextPanel, BorderLayout.NORTH);
                JPanel ItemsPanel;
                JScrollPane ItemScrollPane = new JScrollPane();
                (ItemScrollPane).getViewport().add(ItemsPanel = ItemListPanels.buildItemPanel(Items));
                // A one-pixel top border in the look and feel's separator colour divides the
                // header from the scrolled list.
                ItemScrollPane.setBorder(BorderFactory.createMatteBorder(1, 0, 0, 0, UIManager.getColor("Separator.foreground")));
                Panel.add(ItemScrollPane, BorderLayout.CENTER);
                Container.add(Panel, BorderLayout.CENTER);
                Host.onLayoutDone();
            }
        };
    }
}
