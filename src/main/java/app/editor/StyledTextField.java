package app.editor;

import javax.swing.JTextField;
import javax.swing.JToolTip;
import javax.swing.text.Document;

/**
 * A text field which styles itself and styles the tooltip it creates
 * when asked for one.
 */
public class StyledTextField extends JTextField {

    public StyledTextField() {
        Fonts.applyLightFont(this);
    }

    public StyledTextField(Document document, String text, int columns) {
        super(document, text, columns);
        Fonts.applyLightFont(this);
    }

    /**
     * Uses a default document and no initial text, setting only the column count.
     */
    public StyledTextField(int cols) {
        this(null, null, cols);
    }


    /**
     * Each tooltip gets the tooltip font as it is created.
     */
    @Override
    public JToolTip createToolTip() {
        JToolTip toolTip = super.createToolTip();
        Fonts.applyTooltipFont(toolTip);
        return toolTip;
    }
}
