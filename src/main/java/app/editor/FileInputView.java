/*
 * Computes the column count for a file input's text field when its whole row is dragged to a
 * width: the box's extra width for the gap and browse button is removed before dividing by the
 * width of 'm'.
 */
package app.editor;

import java.awt.FontMetrics;

import javax.swing.Box;
import javax.swing.JTextField;
import javax.swing.text.View;

public final class FileInputView extends TextFieldView {
    private final Box box;
    private int columnPadding;

    public FileInputView(View view,
                         Box box,
                         JTextField field) {
        super(view, field);
        this.box = box;
    }

    @Override
    public final int columnsFor(int pixels) {
        FontMetrics metrics = textField.getFontMetrics(textField.getFont());
        // Padding is measured once and reused; a measured zero means it is measured again on the
        // next call.
        if (columnPadding == 0) {
            columnPadding = (int) (box.getPreferredSize().getWidth() -
                                       textField.getPreferredSize().getWidth());
        }
        // Example: 400 pixels, 80 pixels of padding and 10 pixels per 'm' give 32 columns; the
        // result is never below 1.
        return Math.max((pixels - columnPadding) / metrics.charWidth('m'), 1);
    }
}
