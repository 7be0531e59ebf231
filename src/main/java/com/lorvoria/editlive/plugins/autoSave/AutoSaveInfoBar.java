/*
 * Builds the horizontal infobar that tells the user an autosave exists. From the leading edge it
 * holds padding, a save icon and a translated message. Horizontal glue then pushes a view-history
 * button and a close button to the trailing edge. The view button's action gets the given AutoSave
 * and the close listener gets its bean and the panel, and the finished panel is returned for the
 * caller to add.
 */
package com.lorvoria.editlive.plugins.autoSave;

import com.lorvoria.editlive.ELJBean;
import com.lorvoria.editlive.plugins.Translator;

import app.editor.ComponentFactory;
import app.editor.Fonts;
import app.editor.GradientPanelUI;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Rectangle;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.plaf.basic.BasicButtonUI;

public final class AutoSaveInfoBar {

    /**
     * Loaded once per class from resources beside AutoSave, so every infobar shares the same icon
     * objects.
     */
    private static final ImageIcon closeIcon = new ImageIcon(AutoSave.class.getResource("close.png"));
    private static final ImageIcon closePressedIcon = new ImageIcon(AutoSave.class.getResource("close_pressed.png"));
    private static final Translator translator = new Translator(AutoSave.class);

    public static JPanel createInfoBar(final AutoSave autoSave) {
        JPanel infoBarPanel = new JPanel();
        ComponentFactory.applyOrientation(infoBarPanel);
        infoBarPanel.setLayout(new BoxLayout(infoBarPanel, BoxLayout.LINE_AXIS));
        final Color gradientColor = new Color(14544895);
        final Color lineColor = new Color(7566195);
        final Color bgColor = new Color(11389413);

        // The gradient UI wraps the panel's default UI and is given the first and third colours;
        // the second colour is used only for the top border line.
        infoBarPanel.setUI(new GradientPanelUI(infoBarPanel.getUI(), gradientColor, bgColor));

        // A one-pixel line along the top edge only, plus 4 pixels of vertical padding inside it.
        infoBarPanel.setBorder(BorderFactory.createCompoundBorder(
                BorderFactory.createMatteBorder(1, 0, 0, 0, lineColor),
                BorderFactory.createEmptyBorder(4, 0, 4, 0)
        ));

        // Add padding at the side
        infoBarPanel.add(Box.createHorizontalStrut(10));
        infoBarPanel.add(ComponentFactory.newLabel(new ImageIcon(AutoSave.class.getResource("save_16.png"))));
        infoBarPanel.add(Box.createHorizontalStrut(5));

        final JLabel infoBarText = ComponentFactory.newLabel(translator.getString(5));
        Fonts.applyRegularFont(infoBarText);
        ComponentFactory.applyOrientation(infoBarText);
        infoBarPanel.add(infoBarText);

        final JButton viewLink = ComponentFactory.newButton(new ViewHistoryAction(autoSave));
        viewLink.setBorderPainted(false);
        viewLink.setUI(new RoundedButtonUI());
        viewLink.setOpaque(false);
        infoBarPanel.add(Box.createHorizontalGlue());
        infoBarPanel.add(viewLink);
        infoBarPanel.add(Box.createHorizontalStrut(10));

        final ELJBean bean = autoSave.getBean();
        final JPanel infoPanel = infoBarPanel;
        final JButton close = ComponentFactory.newButton(closeIcon);
        close.setPressedIcon(closePressedIcon);
        close.setBorderPainted(false);
        close.addActionListener(new InfobarCloseListener(bean, infoPanel));
        // Overriding paintFocus with an empty body stops the close button from drawing a focus
        // rectangle over its icon.
        close.setUI(new BasicButtonUI() {
            @Override
            protected final void paintFocus(Graphics g, AbstractButton b, Rectangle viewRect, Rectangle textRect, Rectangle iconRect) {
            }
        });
        close.setContentAreaFilled(false);
        // Preferred and maximum sizes are both fixed at 16 by 16 so BoxLayout does not stretch the
        // button beyond the icon.
        final Dimension closeSize = new Dimension(16, 16);
        close.setPreferredSize(closeSize);
        close.setMaximumSize(closeSize);
        infoBarPanel.add(close);
        infoBarPanel.add(Box.createHorizontalStrut(5));
        return infoBarPanel;
    }
}
