/*
 * Reports whether a row view holds a floated child on the side picked by its element's text
 * direction, by scanning the row's direct children.
 */
package app.editor;

import javax.swing.text.Element;
import javax.swing.text.View;

public final class FloatSides
{
    public static boolean hasLeadingFloat(final View row)
    {
        final Element element = row.getElement();

        // RTL -> LEFT, LTR -> RIGHT
        return AlignUtils.isRtlElement(element)
                ? hasFloatOnSide(FloatMode.LEFT, row)
                : hasFloatOnSide(FloatMode.RIGHT, row);
    }

    /**
     * Scans the children in order and stops at the first one floated on the given side; a row with
     * no children yields false.
     */
    private static boolean hasFloatOnSide(final FloatMode side, final View row)
    {
        boolean found = false;
        int count     = row.getViewCount();

        for (int i = 0; i < count; i++)
        {
            FloatMode f = FloatMode.NONE;
            final View v = row.getView(i);

            if (v instanceof FloatableView)
            {
                FloatableView fv = (FloatableView) v;

                // Floated views map to LEFT or RIGHT by isOnLeft; unfloated or other views count
                // as NONE.
                if (fv.isFloated()) f = fv.isOnLeft()
                    ? FloatMode.LEFT
                    : FloatMode.RIGHT;

                else f = FloatMode.NONE;
            }

            if (f == side)
            {
                found = true;

                break;
            }
        }

        return found;
    }
}
