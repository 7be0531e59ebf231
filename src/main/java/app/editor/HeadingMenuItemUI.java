package app.editor;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;

import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.UIManager;
import javax.swing.plaf.basic.BasicGraphicsUtils;
import javax.swing.plaf.basic.BasicMenuItemUI;


/**
 * MenuItemUI for the heading menu items. These are non-clickable,
 * just used to label the sub-items.
 */
public final class HeadingMenuItemUI extends BasicMenuItemUI
{
    private final Color separatorForeground= UIManager.getColor("Separator.foreground");

    private final Color separatorBackground= UIManager.getColor("Separator.background");

    /**
     * Install the UI on a menu item.
     *
     * @param component the component to install the UI on.
     */
    public void installUI(JComponent component)
    {
        super.installUI(component);
        // Heading items are disabled so they cannot be clicked.
        menuItem.setEnabled(false);
    }

    /**
     * Paints the text for the menu item.
     *
     * @param g Graphics to paint into.
     * @param menuItem The menu item being painted.
     * @param textRect The bounds for the text.
     * @param text The text to paint.
     */
    protected void paintText(Graphics g, JMenuItem menuItem, Rectangle textRect, String text)
    {
        Dimension size= menuItem.getSize();
        int centreX= size.width / 2;
        int centreY= size.height / 2;

        // Centres the text horizontally inside the item's width.
        textRect.setBounds(centreX - (textRect.width / 2), textRect.y, textRect.width, textRect.height);

        Fonts.applyRenderingHints(g);
        // An index of -1 means no mnemonic character is underlined.
        BasicGraphicsUtils.drawStringUnderlineCharAt(menuItem, (Graphics2D) g, text, -1, textRect.x,
                        textRect.y + g.getFontMetrics().getAscent());

        // Draws a two-tone separator line on each side of the text, at the vertical centre with
        // the background line just below it. The gaps are 5 pixels on the left and 3 on the right.
        g.setColor(separatorForeground);
        g.drawLine(0, centreY, textRect.x - 5, centreY);
        g.drawLine(textRect.x + textRect.width + 3, centreY, size.width, centreY);
        g.setColor(separatorBackground);
        g.drawLine(0, centreY + 1, textRect.x - 5, centreY + 1);
        g.drawLine(textRect.x + textRect.width + 3, centreY + 1, size.width, centreY + 1);
    }
}
