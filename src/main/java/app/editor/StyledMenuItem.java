/*
 * Menu item given the light font at construction, with each tooltip it creates switched to the
 * tooltip font.
 */
package app.editor;

import javax.swing.JMenuItem;
import javax.swing.JToolTip;

public class StyledMenuItem extends JMenuItem {

    public StyledMenuItem() {
        super();
        Fonts.applyLightFont(this);
    }

    @Override
    public JToolTip createToolTip() {
        JToolTip toolTip = super.createToolTip();
        Fonts.applyTooltipFont(toolTip);
        return toolTip;
    }
}
