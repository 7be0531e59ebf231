package app.editor;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.Shape;

import javax.swing.text.Element;
import javax.swing.text.View;
import javax.swing.text.html.BlockView;

/**
 * A block of a tag the editor has no view of its own for: its content flows as in any block, and
 * a dotted outline shows where the block lies.
 */
public final class BlockTagView extends BlockView {

    public BlockTagView(Element element) {
        super(element, View.Y_AXIS);
    }

    @Override
    public void paint(Graphics g, Shape allocation) {
        // The content is painted first, so the outline is drawn over it.
        super.paint(g, allocation);
        Rectangle r = allocation.getBounds();
        // Drawn on a copy, so the colour and stroke do not carry over to later painting; the copy
        // is disposed below.
        Graphics2D g2 = (Graphics2D) g.create();
        g2.setColor(Color.lightGray);
        // Dashes one pixel on, two pixels off.
        g2.setStroke(new BasicStroke(1, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 1, new float[] {1, 2}, 0));
        // drawRect covers width+1 by height+1 pixels, so subtracting one keeps the right and
        // bottom edges inside the allocation.
        g2.drawRect(r.x, r.y, r.width - 1, r.height - 1);
        g2.dispose();
    }
}
