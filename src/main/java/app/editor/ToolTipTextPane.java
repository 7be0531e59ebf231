/*
 * A JTextPane given the light font on creation, whose tooltips get the tooltip font.
 */
package app.editor;

import javax.swing.JTextPane;
import javax.swing.JToolTip;

public class ToolTipTextPane extends JTextPane {

    public ToolTipTextPane() {
        Fonts.applyLightFont(this);
    }

    @Override
    public JToolTip createToolTip() {
        JToolTip toolTip = super.createToolTip();
        Fonts.applyTooltipFont(toolTip);
        return toolTip;
    }

}
