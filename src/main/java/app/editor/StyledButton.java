/*
 * Button that applies the light font in both its empty and text constructors and gives every
 * tooltip it creates the tooltip font.
 */
package app.editor;

import javax.swing.JButton;
import javax.swing.JToolTip;

public class StyledButton extends JButton {

    public StyledButton() {
        super();
        Fonts.applyLightFont(this);
    }

    public StyledButton(String text) {
        super(text);
        Fonts.applyLightFont(this);
    }

    @Override
    public JToolTip createToolTip() {
        JToolTip toolTip = super.createToolTip();
        Fonts.applyTooltipFont(toolTip);
        return toolTip;
    }
}
