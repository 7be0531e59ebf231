package app.editor;

import javax.swing.JToggleButton;
import javax.swing.JToolTip;

/**
 * JToggleButton with the light font, and tooltips that use the tooltip font.
 */
public class StyledToggleButton extends JToggleButton {

    public StyledToggleButton() {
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
