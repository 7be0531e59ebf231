/*
 * Check-box menu item built with the light font, whose tooltips are created with the tooltip font
 * applied.
 */
package app.editor;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JToolTip;

public class StyledCheckBoxMenuItem extends JCheckBoxMenuItem {

    public StyledCheckBoxMenuItem() {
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
