package app.editor;

import java.awt.Rectangle;
import java.awt.Shape;

import javax.swing.text.BadLocationException;
import javax.swing.text.Element;
import javax.swing.text.Position;
import javax.swing.text.View;

/**
 * A leaf view drawn as one piece, such as an image or a form control. A position maps to a
 * zero-width rectangle at its left edge, or at its right edge for the end of the view, so the
 * caret is drawn beside the piece and never over it.
 */
public abstract class ThinBoundsView extends View {

    public ThinBoundsView(Element element) {
        super(element);
    }

    @Override
    public Shape modelToView(int pos, Shape a, Position.Bias b) throws BadLocationException {
        int p0 = getStartOffset();
        int p1 = getEndOffset();
        // The end offset is a valid position: it maps to the right edge, so only positions outside
        // start..end inclusive throw.
        if (pos < p0 || pos > p1) {
            throw new BadLocationException(pos + " not in range " + p0 + "," + p1, pos);
        }
        // The rectangle is a copy of the bounds result, so moving and narrowing it does not change
        // that result.
        Rectangle r = new Rectangle(a.getBounds());
        if (pos == p1) {
            r.x += r.width;
        }
        r.width = 0;
        return r;
    }

    /**
     * A point left of the middle maps to the start of the view, any other to its end.
     */
    @Override
    public int viewToModel(float x, float y, Shape a, Position.Bias[] bias) {
        Rectangle r = a.getBounds();
        // The midpoint uses integer halving: with x 10 and width 21 it is 20, so only points left
        // of 20 map to the start.
        if (x < r.x + r.width / 2) {
            // bias must have at least one slot; it is set on both paths.
            bias[0] = Position.Bias.Forward;
            return getStartOffset();
        }
        bias[0] = Position.Bias.Backward;
        return getEndOffset();
    }
}
