/*
 * Immutable holder of one parsed size: a mode number, where SizeControl treats 2 as specified,
 * plus the value text and its unit.
 */
package app.editor;

public final class SizeSpec
{
    private final int mode;
    private final String value;
    private final String unit;

    public SizeSpec(int mode, String value, String unit)
    {
        this.mode = mode;
        this.value = value;
        this.unit = unit;
    }

    public final int getMode()
    {
        return mode;
    }

    public final String getValue()
    {
        return value;
    }

    public final String getUnit()
    {
        return unit;
    }
}
