/*
 * Tabbed pane that receives the light font on construction and styles each tooltip it creates with
 * the tooltip font.
 */
package app.editor;

import javax.swing.JTabbedPane;
import javax.swing.JToolTip;

public class StyledTabbedPane extends JTabbedPane {
    public StyledTabbedPane() {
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
