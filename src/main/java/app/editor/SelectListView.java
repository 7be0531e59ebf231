/*
 * Provides resize handles for a select that resize only vertically: a dragged height becomes a
 * size attribute counting visible rows, and width produces no attributes.
 */
package app.editor;

import java.util.Collections;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.View;
import javax.swing.text.html.HTML;

public final class SelectListView extends ResizeHandles {
    private final JComponent component;

    public SelectListView(View view,
                          JComponent component) {
        super(view, null);
        this.component = component;
        setHorizontalHandles(false);
    }

    @Override
    public final MutableAttributeSet buildHeightAttributes(int pixels) {
        // Rows are the height divided by the font's line height, at least 1; 90 pixels with a 15
        // pixel line give size 6, which FormControlView shows as a list.
        String rows = String.valueOf(Math.max(pixels /
                                                  component.getFontMetrics(component.getFont()).getHeight(), 1));
        return AttributeCopier.create(HTML.Attribute.SIZE, rows);
    }

    @Override
    public final List<Object> getHeightAttributes() {
        return Collections.singletonList(HTML.Attribute.SIZE);
    }

    @Override
    public final MutableAttributeSet buildWidthAttributes(int pixels) {
        return new AttributeSetImpl();
    }

    @Override
    public final List<Object> getWidthAttributes() {
        return Collections.emptyList();
    }
}
