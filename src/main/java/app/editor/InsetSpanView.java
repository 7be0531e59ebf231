package app.editor;

import java.awt.Shape;

import javax.swing.text.BadLocationException;
import javax.swing.text.Element;
import javax.swing.text.Position;
import javax.swing.text.View;

/**
 * Paragraph view whose vertical span includes the top inset of the parent table
 * plus two pixels.
 */
public final class InsetSpanView extends FloatingParagraphView {

    public InsetSpanView(Element elem) {
        super(elem);
    }

    @Override
    public final float getPreferredSpan(int axis) {
        return addTopInset(axis, super.getPreferredSpan(axis));
    }

    @Override
    public final float getMinimumSpan(int axis) {
        return addTopInset(axis, super.getMinimumSpan(axis));
    }

    /**
     * Only the vertical span grows. A top inset of 4 adds 6, and a missing parent adds just 2.
     */
    private float addTopInset(int axis, float x) {
        float f = 0;

        if (axis == View.Y_AXIS) {
            // The parent must be a `TableView` or null. Any other parent throws
            // `ClassCastException`.
            TableView container = (TableView) getParent();
            f = (container == null ? 0 : container.getTopInset()) + 2;
        }

        return x + f;
    }

    /**
     * Returning -1 in every direction keeps caret movement from stepping through this view.
     */
    @Override
    public final int getNextVisualPositionFrom(int pos, Position.Bias bias, Shape alloc, int direction,
            Position.Bias[] biasRet) throws BadLocationException {
        // no visual navigation within this view
        return -1;
    }

} // class InsetSpanView
