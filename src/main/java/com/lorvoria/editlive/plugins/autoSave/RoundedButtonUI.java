/*
 * Paints buttons with a rounded outline and, while pressed or selected, a gradient fill, then lets
 * BasicButtonUI draw the text and icon on top.
 */
package com.lorvoria.editlive.plugins.autoSave;

import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.RoundRectangle2D;

import javax.swing.AbstractButton;
import javax.swing.ButtonModel;
import javax.swing.JComponent;
import javax.swing.plaf.basic.BasicButtonUI;

public final class RoundedButtonUI extends BasicButtonUI {

    public final void paint(Graphics graphics, JComponent c) {
        Graphics2D g2 = (Graphics2D) graphics;

        JComponent buttonComponent = c;
        // Width and height minus one keep the outline's right and bottom edges inside the
        // component; the corners use a 7-pixel arc.
        RoundRectangle2D rect = new RoundRectangle2D.Double(0,0,buttonComponent.getWidth()-1,buttonComponent.getHeight()-1,7,7);

        ButtonModel model = ((AbstractButton) c).getModel();

        boolean armed = model.isArmed();
        boolean pressed = model.isPressed();
        boolean selected = model.isSelected();

        // The fill is drawn only while a press is armed or the button is selected, so a press
        // dragged off the button shows no fill.
        if ((armed && pressed) || selected) {
            g2.setPaint(new GradientPaint(0f, 0f, new Color(11389413), 1f, c.getHeight(), new Color(14544895)));
            g2.fill(rect);
        }

        // Antialiasing is turned on for the outline only, then switched off rather than restored
        // to its earlier value before super.paint runs.
        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g2.setColor(new Color(6978742));
        g2.draw(rect);
        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);

        super.paint(graphics, c);
    }
}
