/*
 * Table that applies the light font when constructed and gives the tooltips it creates the tooltip
 * font.
 */
package app.editor;

import javax.swing.JTable;
import javax.swing.JToolTip;

public class StyledTable extends JTable {

    public StyledTable() {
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
