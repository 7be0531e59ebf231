package app.editor;

import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.Shape;

import javax.swing.text.CompositeView;
import javax.swing.text.Element;
import javax.swing.text.View;
import javax.swing.text.ViewFactory;

/**
 * The pool of views a line of the source view is broken into rows from: the syntax-coloured glyph
 * view of the line when the line is a leaf, else one view for each of its leaves. It is never
 * painted itself; the rows show its views.
 */
public final class SyntaxLayoutPool extends CompositeView {

    public SyntaxLayoutPool(Element element) {
        super(element);
    }

    @Override
    protected void loadChildren(ViewFactory f) {
        // Set as the pool before the paragraph is in the view tree, there is no factory yet; the
        // views are made when the paragraph is attached and sets itself as the parent again.
        if (f == null) {
            return;
        }
        Element element = getElement();
        if (element.isLeaf()) {
            // A leaf line is shown by one glyph view covering all of its text.
            replace(0, 0, new View[] {new SyntaxGlyphView(element)});
        } else {
            super.loadChildren(f);
        }
    }

    @Override
    protected int getViewIndexAtPosition(int pos) {
        // A leaf has only the one glyph view, so every position maps to index 0.
        return getElement().isLeaf() ? 0 : super.getViewIndexAtPosition(pos);
    }

    @Override
    public float getPreferredSpan(int axis) {
        float span = 0;
        for (int i = 0, n = getViewCount(); i < n; i++) {
            float child = getView(i).getPreferredSpan(axis);
            // Along X the pieces sit side by side and add up; across the line, the tallest
            // decides. Example: widths 30 and 50 give 80, heights 12 and 14 give 14.
            span = axis == View.X_AXIS ? span + child : Math.max(span, child);
        }
        return span;
    }

    /**
     * The widest single piece along the line, as the rows cannot be narrower than that.
     */
    @Override
    public float getMinimumSpan(int axis) {
        float span = 0;
        for (int i = 0, n = getViewCount(); i < n; i++) {
            span = Math.max(span, getView(i).getMinimumSpan(axis));
        }
        return span;
    }

    @Override
    public void paint(Graphics g, Shape allocation) {
    }

    @Override
    protected boolean isBefore(int x, int y, Rectangle alloc) {
        return false;
    }

    @Override
    protected boolean isAfter(int x, int y, Rectangle alloc) {
        return false;
    }

    @Override
    protected View getViewAtPoint(int x, int y, Rectangle alloc) {
        return null;
    }

    @Override
    protected void childAllocation(int index, Rectangle a) {
    }
}
