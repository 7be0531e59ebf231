/*
 * Check box that takes the light font when built and styles each tooltip it creates with the
 * tooltip font.
 */
package app.editor;

import javax.swing.JCheckBox;
import javax.swing.JToolTip;

public class StyledCheckBox extends JCheckBox {
    public StyledCheckBox() {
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
