/*
 * Provides resize handles for a single-line text field that resize only horizontally: a dragged
 * width in pixels becomes an HTML size attribute, and height yields no attributes.
 */
package app.editor;

import java.awt.FontMetrics;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JTextField;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.View;
import javax.swing.text.html.HTML;

public class TextFieldView extends ResizeHandles {
    /**
     * Package-visible so FileInputView can measure the same field.
     */
    final JTextField textField;

    public TextFieldView(View view,
                         JTextField textField) {
        super(view, null);
        this.textField = textField;
        disableVerticalHandles();
    }

    @Override
    public final MutableAttributeSet buildHeightAttributes(int pixels) {
        return new AttributeSetImpl();
    }

    @Override
    public final List<Object> getHeightAttributes() {
        return new ArrayList<Object>(4);
    }

    @Override
    public final MutableAttributeSet buildWidthAttributes(int pixels) {
        AttributeSetImpl attributeSet = new AttributeSetImpl();
        attributeSet.addAttribute(HTML.Attribute.SIZE, String.valueOf(columnsFor(pixels)));
        return attributeSet;
    }

    @Override
    public final List<Object> getWidthAttributes() {
        List<Object> names = new ArrayList<Object>(4);
        names.add(HTML.Attribute.SIZE);
        return names;
    }

    /**
     * Columns are pixels divided by the width of 'm', at least 1; for example 250 pixels at 10
     * pixels per 'm' give 25. Subclasses override this to subtract extra width around the field.
     */
    public int columnsFor(int pixels) {
        FontMetrics metrics = textField.getFontMetrics(textField.getFont());
        return Math.max(pixels / metrics.charWidth('m'), 1);
    }
}
