/*
 * Builds a vertical bar of large icon-and-caption buttons that behaves as a single-selection
 * strip. Each added button takes its own GridBagLayout row and gets the bar as its mouse listener
 * for hover and selection styling. It also forwards its action events through one relay to every
 * listener registered with addSelectionListener. A transparent spacer with vertical weight is kept
 * as the last component so the buttons stay packed at the top. The first button added is selected
 * at once, and later selections follow mouse presses.
 */
package app.editor;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.border.BevelBorder;

public class ButtonBar extends JPanel implements MouseListener  {
    /**
     * Buttons are keyed by action command, so adding a second button with the same command
     * replaces the map entry while both buttons stay on the panel.
     */
    private final Map<String, AbstractButton> buttons;
    private final List<ActionListener> selectionListeners = new ArrayList<ActionListener>(4);
    private final JComponent spacer = new JPanel();
    /**
     * One relay is registered on every button, so listeners added later still get events from
     * buttons created earlier.
     */
    private final ActionListener selectionRelay = new ActionListener() {
        @Override
        public final void actionPerformed(ActionEvent event) {
            for (Iterator iterator = selectionListeners.iterator(); iterator.hasNext();) {
                ActionListener listener = (ActionListener) iterator.next();
                listener.actionPerformed(event);
            }
        }
    };

    private static final Log logger = LogFactory.getLog(ButtonBar.class);
    private static final Color backgroundColor = new Color(219, 216, 209);
    private static final Color hoverColor = new Color(182, 189, 210);
    private static final Color selectedColor = new Color(212, 213, 216);
    private static final Color selectedBorderColor = new Color(10, 36, 106);
    private static final Color whiteColor = Color.white;
    private static final Color borderColor = new Color(128, 128, 128);

    private static final Dimension buttonSize = new Dimension(85, 75);

    public ButtonBar() {
        this.buttons = new HashMap<String, AbstractButton>(4);
        setBackground(backgroundColor);
        setBorder(new BevelBorder(BevelBorder.LOWERED, whiteColor, backgroundColor, borderColor, backgroundColor));
        setLayout(new GridBagLayout());
        spacer.setOpaque(false);
    }

    public final void addSelectionListener(ActionListener listener) {
        selectionListeners.add(listener);
    }

    public final AbstractButton addButton(String command, String text, Icon icon) {
        // The spacer is taken out and added again after the new button so it always stays last.
        // Removing it before the first button has nothing to remove and does nothing.
        remove(spacer);

        AbstractButton button = ComponentFactory.newButton();
        // The HTML wrapper centers the caption and sets its font. The text positions set next put
        // the caption under the icon.
        button.setText("<html><p align=center><font color=black size=2 face=\"Control\">" + text);
        button.setBorder(BorderFactory.createLineBorder(backgroundColor));
        button.setVerticalTextPosition(AbstractButton.BOTTOM);
        button.setHorizontalTextPosition(AbstractButton.CENTER);
        button.setIcon(icon);

        // Under the Windows look and feel the native button face is not painted, and the button is
        // made opaque so the plain background color set below shows instead.
        if (LookAndFeels.isWindowsLookAndFeel()) {
            button.setContentAreaFilled(false);
            button.setOpaque(true);
        }

        button.setBackground(backgroundColor);
        button.addMouseListener(this);
        button.addActionListener(selectionRelay);
        button.setActionCommand(command);
        button.setPreferredSize(buttonSize);

        button.setMaximumSize(buttonSize);

        GridBagConstraints constraints = new GridBagConstraints();
        // Each button takes a full row and stretches across the bar.
        constraints.gridwidth = GridBagConstraints.REMAINDER;
        constraints.weightx = 1.0D;
        constraints.weighty = 0.0D;
        constraints.fill = GridBagConstraints.BOTH;

        buttons.put(command, button);
        add(button, constraints);

        // Only the first button added is selected automatically, which gives the bar an initial
        // selection.
        if (buttons.size() == 1) {
            select(button);
        }

        constraints = new GridBagConstraints();
        // Default constraints put the spacer in the next row. Its weighty of 1 against the
        // buttons' 0 gives it all the leftover height.
        constraints.weighty = 1.0D;
        add(spacer, constraints);
        return button;
    }

    /**
     * First resets every button to the unselected look, then styles only the given one as
     * selected. The selected flag set here is what the hover handlers check so they leave the
     * selected button alone.
     */
    private void select(AbstractButton startButton) {
        Iterator iterator = buttons.values().iterator();
        AbstractButton button;
        while (iterator.hasNext()) {
            button = (AbstractButton) iterator.next();
            button.setBorder(BorderFactory.createLineBorder(backgroundColor));
            button.setBackground(backgroundColor);
            button.setSelected(false);
        }

        button = startButton;
        if (button == null) {
            logger.warn("Could not find button to select.");
        } else {
            // The content area fill is switched off here under any look and feel, so the selected
            // background color always shows.
            button.setContentAreaFilled(false);
            button.setOpaque(true);
            button.setBackground(selectedColor);
            button.setBorder(BorderFactory.createLineBorder(selectedBorderColor));
            button.setBorderPainted(true);
            button.setSelected(true);
        }
    }

    @Override
    public void mouseEntered(MouseEvent e) {
        AbstractButton button = (AbstractButton) e.getComponent();

        // Hover styling skips the selected button so its selected colors stay in place.
        if (!button.isSelected()) {
            button.setBorder(BorderFactory.createLineBorder(selectedBorderColor));
            button.setBackground(hoverColor);
            button.setBorderPainted(true);
        }
    }

    @Override
    public void mouseExited(MouseEvent e) {
        AbstractButton button = (AbstractButton) e.getComponent();

        if (!button.isSelected()) {
            button.setBackground(backgroundColor);
            // Only border painting is switched off. The dark line border set on hover stays on the
            // button until the next select() resets every border.
            button.setBorderPainted(false);
        }
    }

    @Override
    public void mousePressed(MouseEvent e) {
        // For mouse clicks, selection happens on press, before the button fires its action on
        // release, so relayed listeners see the new selection already styled.
        AbstractButton button = (AbstractButton) e.getSource();
        select(button);
    }

    @Override
    public void mouseReleased(MouseEvent e) {
    }

    @Override
    public void mouseClicked(MouseEvent e) {
    }
}
