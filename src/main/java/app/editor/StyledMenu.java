/*
 * Menu that applies the light font when built and sets the tooltip font on every tooltip it
 * creates.
 */
package app.editor;

import javax.swing.JMenu;
import javax.swing.JToolTip;

public class StyledMenu extends JMenu {

    public StyledMenu() {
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
