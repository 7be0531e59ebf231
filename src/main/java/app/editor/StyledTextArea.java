/*
 * A JTextArea whose constructors apply the light font, and whose tooltips get the tooltip font
 * before being returned.
 */
package app.editor;

import javax.swing.JTextArea;
import javax.swing.JToolTip;
import javax.swing.text.Document;

/**
 * A JTextArea that styles itself and the tooltips it creates.
 */

public class StyledTextArea extends JTextArea {
    public StyledTextArea() {
        Fonts.applyLightFont(this);
    }

    public StyledTextArea(Document document,int rows,int cols){
        // No initial text is passed, so the area shows the given document's content.
        super(document, null, rows, cols);
        Fonts.applyLightFont(this);
    }

    @Override
    public JToolTip createToolTip() {
        JToolTip toolTip = super.createToolTip();
        Fonts.applyTooltipFont(toolTip);
        return toolTip;
    }
}
