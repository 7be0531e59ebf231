package app.editor;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.Shape;

import javax.swing.Icon;
import javax.swing.text.Element;
import javax.swing.text.View;
import javax.swing.text.html.HTML;

/**
 * Stands for an element the editor does not draw itself, such as an object: a small box with the
 * element's icon, or its tag name, in the flow of the text. The data array is read by position,
 * as for custom tags: icon, description, collapsed icon, collapsed description, click handler,
 * tag.
 */
public final class PlaceholderTagView extends ThinBoundsView {

    private static final Font LABEL_FONT = new Font("sansserif", Font.PLAIN, 10);
    private static final int PADDING = 2;

    private final Icon icon;
    private final String label;

    public PlaceholderTagView(Element element, Object data) {
        super(element);
        Object[] slots = data instanceof Object[] ? (Object[]) data : new Object[0];
        this.icon = slots.length > 0 && slots[0] instanceof Icon ? (Icon) slots[0] : null;
        Object tag = slots.length > 5 && slots[5] instanceof HTML.Tag ? slots[5] : element.getName();
        this.label = "<" + tag + ">";
    }

    private FontMetrics getMetrics() {
        Component c = getContainer();
        return c == null ? null : c.getFontMetrics(LABEL_FONT);
    }

    @Override
    public float getPreferredSpan(int axis) {
        if (icon != null) {
            return axis == View.X_AXIS ? icon.getIconWidth() : icon.getIconHeight();
        }
        FontMetrics metrics = getMetrics();
        if (metrics == null) {
            return 0;
        }
        return axis == View.X_AXIS ? metrics.stringWidth(label) + 2 * PADDING : metrics.getHeight() + 2 * PADDING;
    }

    @Override
    public float getAlignment(int axis) {
        return axis == View.Y_AXIS ? 1.0f : super.getAlignment(axis);
    }

    @Override
    public void paint(Graphics g, Shape a) {
        Rectangle r = a.getBounds();
        if (icon != null) {
            icon.paintIcon(getContainer(), g, r.x, r.y);
            return;
        }
        FontMetrics metrics = getMetrics();
        g.setColor(new Color(255, 252, 215));
        g.fillRect(r.x, r.y, r.width - 1, r.height - 1);
        g.setColor(Color.gray);
        g.drawRect(r.x, r.y, r.width - 1, r.height - 1);
        if (metrics != null) {
            g.setFont(LABEL_FONT);
            g.setColor(Color.darkGray);
            g.drawString(label, r.x + PADDING, r.y + PADDING + metrics.getAscent());
        }
    }
}
