package app.editor;

import java.util.Map;

import javax.swing.JComponent;

/**
 * Ties a size check box, its value field and its unit box to an attribute name.
 * The value field and unit box are enabled only while the size is specified.
 */
public final class SizeControl
{
    private final String name;
    final SizeControlWidgets widgets;

    /**
     * Links tab order as lhs, check box, field, unit box, rhs.
     */
    SizeControl(SizeControlWidgets widgets, String name, JComponent lhs, JComponent rhs)
    {
        this.widgets = widgets;
        this.name = name;

        this.widgets.linkFocusOrder(lhs, rhs);
    }

    public final void applyString(String value)
    {
        final SizeSpec spec = SizeSpecParser.parse(value);
        applySpec(spec);
    }

    public final void applyMap(Map attributes, String mixedKey)
    {
        // mixedKey tells the parser which map key marks sizes that differ across the selection.
        final SizeSpec spec = SizeSpecParser.parse(attributes, mixedKey, name);
        applySpec(spec);
    }

    /**
     * @return A string of the text and unit if the control is in specified state and contains a valid value,
     * which may be any length greater than zero. Returns null if not specified or no valid value.
     */
    final String getValue()
    {
        if (isValid())
            return widgets.getText() + widgets.getUnit();
        else
            return null;
    }

    /**
     * @return true if in specified mode and contains a valid value, which may be any length greater than zero.
     */
    final boolean isValid()
    {
        final String value = widgets.getText();
        // Mode 1, the mixed state, counts as invalid, so getValue gives null for it.
        return widgets.hasMode(2) && !value.isEmpty();
    }

    private void applySpec(SizeSpec spec)
    {
        widgets.applySpec(spec);

        // Only the specified state, mode 2, enables the field and the unit box; mixed and
        // unspecified both disable them.
        boolean looksChecked = spec.getMode() == 2;
        widgets.setControlsEnabled(looksChecked);
    }
}
