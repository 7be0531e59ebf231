/*
 * Label that takes the light font on construction and returns tooltips already set in the tooltip
 * font.
 */
package app.editor;

import javax.swing.JLabel;
import javax.swing.JToolTip;

public class StyledLabel extends JLabel {
    public StyledLabel() {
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
