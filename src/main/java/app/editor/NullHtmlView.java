package app.editor;

import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.Shape;

import javax.swing.text.BadLocationException;
import javax.swing.text.Element;
import javax.swing.text.Position;
import javax.swing.text.View;

/**
 * The view of an element that is not drawn (an image map, a custom tag marker): it takes no room
 * and paints nothing.
 */
public final class NullHtmlView extends View {

    public NullHtmlView(Element element) {
        super(element);
    }

    @Override
    public float getPreferredSpan(int axis) {
        return 0;
    }

    @Override
    public void paint(Graphics g, Shape allocation) {
    }

    @Override
    public Shape modelToView(int pos, Shape a, Position.Bias b) throws BadLocationException {
        Rectangle r = a.getBounds();
        // Every position gets a zero-width rectangle at the allocation's left edge, full height.
        return new Rectangle(r.x, r.y, 0, r.height);
    }

    @Override
    public int viewToModel(float x, float y, Shape a, Position.Bias[] biasReturn) {
        // Every point maps to the element's start offset. biasReturn needs at least one slot.
        biasReturn[0] = Position.Bias.Forward;
        return getStartOffset();
    }
}
