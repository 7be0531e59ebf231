package app.editor;

import javax.swing.JToggleButton;
import javax.swing.JToolTip;

/**
 * A toggle button that styles itself and the tooltips it creates.
 */
public class ToolTipToggleButton extends JToggleButton {

    /**
     * The button gets the light font; its tooltips get the tooltip font in createToolTip.
     */
    public ToolTipToggleButton() {
        Fonts.applyLightFont(this);
    }

    @Override
    public JToolTip createToolTip() {
        JToolTip toolTip = super.createToolTip();
        Fonts.applyTooltipFont(toolTip);
        return toolTip;
    }

}
