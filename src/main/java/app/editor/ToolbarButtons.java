/*
 * Builds the arrow buttons used by the styled combo box UI. Both kinds go through createButton. It
 * installs a BasicButtonUI that runs a background painter and then centres the current icon. It
 * also fixes the width at the arrow icon's width plus a per-kind margin. The edge button paints a
 * vertical gradient that switches to the pressed pair while pressed and has a one-pixel divider;
 * the plain button paints nothing behind the icon and has an empty border.
 */
package app.editor;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;

import javax.swing.BorderFactory;
import javax.swing.ButtonModel;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.border.Border;
import javax.swing.plaf.basic.BasicButtonUI;

public final class ToolbarButtons
{


    /**
     * In each pair, first is the colour at y 0 and second the colour at the button's height.
     */
    static final Pair<Color, Color> normalGradient = Pair.<Color, Color>of(new Color(0xf6f6f6), new Color(0xf2f2f2));
    static final Pair<Color, Color> pressedGradient = Pair.<Color, Color>of(new Color(0xcecece), new Color(0xd2d2d2));
    /**
     * The icons are loaded once when the class initializes and are shared by every button.
     */
    private static Icon arrowIcon = IconLibrary.getChevronIcon();
    private static Icon disabledArrowIcon = IconLibrary.getChevronDisabledIcon();

    private static final Color defaultBackground = Color.WHITE;
    /**
     * Disabled buttons use the same light background the combo UI paints behind its value.
     */
    private static final Color disabledBackground = StyledComboBoxUI.lightBackground;

    public static JButton createEdgeButton(final boolean rtl)
    {
        // The divider goes on the left edge, or on the right in right-to-left layout, keeping it
        // between the arrow and the combo's text.
        Border b = rtl 
                ? BorderFactory.createMatteBorder(0, 0, 0, 1, StyledComboBoxUI.borderColor)
                : BorderFactory.createMatteBorder(0, 1, 0, 0, StyledComboBoxUI.borderColor);        
        
        
        TriConsumer<Graphics2D, IntSize, ButtonModel> painter =
            new TriConsumer<Graphics2D, IntSize, ButtonModel>()
        {

            @Override
            public void accept(Graphics2D g2d, IntSize bounds, ButtonModel model)
            {   
                Pair<Color, Color> gradient = 
                    model.isPressed() 
                    ? ToolbarButtons.pressedGradient
                    : ToolbarButtons.normalGradient;
                
                
                g2d.setPaint(new GradientPaint(
                        0,
                        0,
                        gradient.first,
                        0,
                        bounds.getHeight(),
                        gradient.second));
                
                GraphicsUtil.fillRectangle(g2d, 0, 0, bounds.getWidth(), bounds.getHeight());                
            }            
        };

                
        // The edge button gets 9 pixels beyond the icon width, against 4 for the plain button.
        return createButton(9, b, painter);
    }
    
    public static JButton createPlainButton()
    {
        return createButton(4, BorderFactory.createEmptyBorder(),
            CallbackExecutors.<Graphics2D, IntSize, ButtonModel>noOp3Consumer());
    }

    /**
     * BUTTON_W is the extra width in pixels added to the arrow icon's width; the height stays the
     * button's preferred height.
     */
    private static JButton createButton(final int BUTTON_W, Border border,
        final TriConsumer<Graphics2D, IntSize, ButtonModel> painter)
    {
        final JButton button = ComponentFactory.newButton();        
        
        // The width comes from the normal arrow icon, measured once here.
        final IntSize arrowSize = IconSizeUtil.iconSize(arrowIcon);        

        button.setUI(new BasicButtonUI()
        {
            @Override
            protected final void paintIcon(final Graphics g, final JComponent c, final Rectangle iconRect)
            {
                final Graphics2D g2d = (Graphics2D) g;
                final JButton button = (JButton) c;
                final IntSize bounds = IntSize.ofDimension(c.getSize());
                
                final ButtonModel model = button.getModel();
                // The disabled check comes first, so a disabled button shows the disabled icon
                // even while pressed.
                final Icon icon =
                    !model.isEnabled()
                        ? button.getDisabledIcon()
                        : (model.isPressed()
                                ? button.getPressedIcon()
                                : button.getIcon());
                
                // The painter runs before the icon, so the icon is drawn on top of the gradient.
                painter.accept(g2d, bounds, model);

                IntSize iconSize = IconSizeUtil.iconSize(icon);
                
                GraphicsUtil.paintIconInBounds(button, g2d, icon, Centering.centerIn(bounds, iconSize).getOrigin());                
            }


            /*
             * Sets the background according to the enabled state before painting.
             */            
            @Override
            public final void paint(final Graphics g, final JComponent c)
            {

                final JButton button = (JButton) c;
                // The background is reset on every paint, so any background set elsewhere is
                // replaced by the enabled-state colour.
                final Color bgColor = button.getModel().isEnabled() ? defaultBackground : disabledBackground;
                button.setBackground(bgColor);
                super.paint(g, c);             
            }
        });


        button.setIcon(arrowIcon);
        // Pressed and normal icons are the same, so only the painter shows the pressed state.
        button.setPressedIcon(arrowIcon);
        button.setDisabledIcon(disabledArrowIcon);
        button.setBackground(defaultBackground);
        button.setBorder(border);
        
        // An arrow icon 7 pixels wide gives an edge button 16 wide and a plain button 11 wide.
        ComponentSetup.setFixedSize(button, new Dimension(arrowSize.getWidth() + BUTTON_W, button.getPreferredSize().height));

        return button;
    }


}
