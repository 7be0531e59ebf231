/*
 * Combo box UI built on BasicComboBoxUI with a one-pixel line border, a white background, an arrow
 * button chosen by style, and an oriented popup. It paints the current value with a fixed disabled
 * background by swapping a global UIManager default around the super call. It also turns off the
 * basic UI's square arrow button by reflection.
 */
package app.editor;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.lang.reflect.Field;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.UIManager;
import javax.swing.plaf.basic.BasicComboBoxUI;
import javax.swing.plaf.basic.ComboPopup;

public final class StyledComboBoxUI extends BasicComboBoxUI
{
    public static final Color lightBackground = new Color(0xf0f0f0);
    
    public final static Color borderColor = new Color(0xd7d7d7);
    

    private StyledComboBoxUI(UiStyle style)
    {
        this.style = style;
    }

    private final UiStyle style;
    



    /**
     * The constructor is private, so create is the way to build an instance; style decides which
     * arrow button is made.
     */
    public static StyledComboBoxUI create(UiStyle style)
    {
        return new StyledComboBoxUI(style);
    }

    /**
     * hasFocus is ignored and false is passed on, so the value is painted without focus
     * highlighting.
     */
    @Override
    public final void paintCurrentValue(Graphics g, Rectangle bounds, boolean hasFocus)
    {
        // temporarily replace the global ComboBox.disabledBackground value,
        // do a standard paint, then change back
        
        Color disabledBackground = (Color) UIManager.getDefaults().get("ComboBox.disabledBackground");

        setComboDisabledBackground(lightBackground);
        super.paintCurrentValue(g, bounds, false);
        // Restoring the saved default keeps other combo boxes unaffected after this paint; if
        // there was no saved value, putting null removes the key again.
        setComboDisabledBackground(disabledBackground);        
    }


    private static void setComboDisabledBackground(Color disabledBackground)
    {
        UIManager.getDefaults().put("ComboBox.disabledBackground", disabledBackground);
    }


    @Override
    protected final void installDefaults()
    {
        super.installDefaults();
        // These run after super.installDefaults so they override the border and background it
        // installs.
        comboBox.setBorder(BorderFactory.createLineBorder(borderColor, 1));  
        comboBox.setBackground(Color.white);
        
        //use reflection to set the squareButton field
        for (final Field f : ClassLoaders.findField(BasicComboBoxUI.class, "squareButton"))
        {
            try
            {
                f.set(this, Boolean.FALSE);
            }
            catch (IllegalAccessException ex)
            {                
            }
        }
                   
    }

    @Override
    protected final JButton createArrowButton()
    {

        // Bare style gets the plain button, and any other style gets the edge button, whose
        // divider side follows right-to-left orientation.
        final boolean rtl = AlignUtils.isRtlComponent(comboBox);
        if (style == UiStyle.Bare)
        {
            return ToolbarButtons.createPlainButton();
        }
        return ToolbarButtons.createEdgeButton(rtl);
    }

    @Override
    protected final ComboPopup createPopup()
    {
        ComboPopup popup = super.createPopup();
        ComponentFactory.applyOrientation((Component) popup);
        return popup;
    }
}
