package app.editor;

import javax.swing.JTextPane;
import javax.swing.JToolTip;

/**
 * JTextPane with the light font, and tooltips that use the tooltip font.
 */
public class StyledTextPane extends JTextPane {

    public StyledTextPane() {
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
