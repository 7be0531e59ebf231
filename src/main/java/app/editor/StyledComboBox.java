/*
 * Combo box, either empty or filled from an item array, that applies the light font after the
 * superclass constructor runs and styles each tooltip it creates with the tooltip font.
 */
package app.editor;

import javax.swing.JComboBox;
import javax.swing.JToolTip;

public class StyledComboBox extends JComboBox {
    public StyledComboBox() {
        super();
        Fonts.applyLightFont(this);
    }

    public StyledComboBox(Object[] items) {
        super(items);
        Fonts.applyLightFont(this);
    }

    @Override
    public JToolTip createToolTip() {
        JToolTip toolTip = super.createToolTip();
        Fonts.applyTooltipFont(toolTip);
        return toolTip;
    }
}
