/*
 * Builds a vertical tab strip on the left and a card area on the right: each addCard call puts a
 * ToggleTab into the column and its component into a CardLayout under the given name. Clicking a
 * tab shows its card through an action listener, while the shared ButtonGroup keeps at most one
 * tab selected. showCard selects a tab by name through the buttons map that addCard fills, so a
 * card must be added before it can be shown.
 */
package app.editor;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.SystemColor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.HashMap;
import java.util.Map;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.UIManager;

public final class CardTabPanel extends JPanel {
    public static final Color borderColor = SystemColor.windowBorder;

    private final Color headerColor;
    private final ButtonGroup buttonGroup = new ButtonGroup();
    private final CardLayout cardLayout;
    private final Container cardPanel;
    private final Container buttonColumn;
    /**
     * Maps each card name to its tab button. A repeated name replaces the earlier entry here,
     * though the earlier button stays in the column and the group.
     */
    private final Map<String, AbstractButton> buttons
            = new HashMap<String, AbstractButton>();

    public CardTabPanel() {
        Color control = SystemColor.control;
        // Darkens each channel of the system control color to 80%, truncating. For example, a
        // control color of (240, 240, 240) becomes (192, 192, 192).
        headerColor = new Color((int)(control.getRed() * 0.8),
                (int)(control.getGreen() * 0.8),
                (int)(control.getBlue() * 0.8));
        setLayout(new BorderLayout());
        setBorder(BorderFactory.createMatteBorder(0, 0, 1, 0, borderColor));

        buttonColumn = Box.createVerticalBox();

        JPanel colWrap = new JPanel(new BorderLayout());
        // Tabs sit at the top, and the divider below fills the remaining height so the column's
        // right-hand line runs to the bottom.
        colWrap.add(buttonColumn, BorderLayout.NORTH);
        colWrap.setOpaque(false);

        JPanel divider = new JPanel();
        divider.setBorder(BorderFactory.createMatteBorder(
                0, 0, 0, 1, borderColor));
        divider.setBackground(SystemColor.controlLtHighlight);
        colWrap.add(divider, BorderLayout.CENTER);

        colWrap.setBackground(headerColor);

        cardLayout = new CardLayout();
        cardPanel = new JPanel();
        cardPanel.setLayout(cardLayout);
        // A blank card is added first, so the card area has something to show before any tab is
        // chosen.
        cardPanel.add(new JPanel(), "empty");

        add(colWrap, BorderLayout.BEFORE_LINE_BEGINS);
        add(cardPanel, BorderLayout.CENTER);
    }

    public final void addCard(
            Icon icon,
            String title,
            final String cardName,
            Component component) {
        JPanel contents = new JPanel(new FlowLayout(FlowLayout.LEADING, 0, 0));
        contents.setOpaque(false);
        contents.setBorder(BorderFactory.createEmptyBorder(0, 8, 0, 0));
        JLabel iconLabel = ComponentFactory.newLabel(icon);
        iconLabel.setPreferredSize(new Dimension(32, 32));
        contents.add(iconLabel);

        JLabel description = ComponentFactory.newLabel(title, SwingConstants.LEFT);
        description.setBorder(BorderFactory.createEmptyBorder(0, 7, 0, 10));
        contents.add(description);

        final AbstractButton button = new ToggleTab(
                contents, UIManager.getColor("control"),
                headerColor, CardTabPanel.borderColor);
        button.addActionListener(new ActionListener() {
            @Override
            public final void actionPerformed(ActionEvent ae) {
                // The button and its card share cardName, so a click shows exactly the card
                // registered with this tab.
                cardLayout.show(cardPanel, cardName);
            }});
        buttonGroup.add(button);
        buttonColumn.add(button);

        // New tabs start unselected; only a click or showCard selects one.
        button.setSelected(false);
        cardPanel.add(component, cardName);
        buttons.put(cardName, button);
    }

    public final void showCard(String name) {
        // The loop body runs only when a tab is registered under name. An unknown name leaves both
        // the selection and the shown card unchanged.
        for (var b : Maybe.ofNullable(buttons.get(name))) {
            b.setSelected(true);
            // setSelected changes the button model, which fires item events rather than the action
            // listener, so the card is shown here as well.
            cardLayout.show(cardPanel, name);
        }
    }
}
