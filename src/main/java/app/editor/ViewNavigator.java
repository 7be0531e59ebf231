package app.editor;

import java.awt.Shape;

import javax.swing.SwingConstants;
import javax.swing.text.BadLocationException;
import javax.swing.text.BoxView;
import javax.swing.text.Position;
import javax.swing.text.View;

/**
 * Moves the caret through the children of a composite view: the child that holds the position is
 * asked first, and when it has no next position there the neighbouring children are asked in
 * turn, from their first or last position.
 */
public final class ViewNavigator {

    private ViewNavigator() {
    }

    /**
     * The next visual position from pos in the direction, or -1 when the view has none, so the
     * caret leaves it. Up and down in a view laid out across (a table row) stay within the child
     * that holds the position.
     */
    public static int nextVisualPosition(View view, int pos, Position.Bias b, Shape a, int direction,
                                         Position.Bias[] biasRet) throws BadLocationException {
        int n = view.getViewCount();
        // An empty view has nothing to move into, so the caret leaves it at once.
        if (n == 0) {
            return -1;
        }
        boolean forward = direction == SwingConstants.SOUTH || direction == SwingConstants.EAST;
        boolean vertical = direction == SwingConstants.SOUTH || direction == SwingConstants.NORTH;
        boolean across = view instanceof BoxView && ((BoxView) view).getAxis() == View.X_AXIS;
        int index;
        // A pos of -1 means the caret enters from outside: forward starts at the first child,
        // backward at the last.
        if (pos == -1) {
            index = forward ? 0 : n - 1;
        } else {
            index = view.getViewIndex(pos, b);
            // A position no child holds is treated as entering from the edge in the direction of
            // travel.
            if (index < 0) {
                index = forward ? 0 : n - 1;
                pos = -1;
            }
        }
        while (index >= 0 && index < n) {
            View child = view.getView(index);
            Shape childAlloc = view.getChildAllocation(index, a);
            int next = child.getNextVisualPositionFrom(pos, b, childAlloc, direction, biasRet);
            // Up or down in a row returns the cell's answer even when it is -1, so the caret
            // leaves the row instead of stepping into the next cell.
            if (next != -1 || (vertical && across)) {
                return next;
            }
            // Neighbouring children are entered from their edge, hence pos -1.
            pos = -1;
            index += forward ? 1 : -1;
        }
        return -1;
    }
}
