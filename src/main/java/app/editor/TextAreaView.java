/*
 * Provides resize handles for a text area inside its scroll pane: a dragged height becomes a rows
 * attribute and a dragged width a cols attribute. Each direction first removes the space the
 * scroll pane adds around the text area, measured from the two preferred sizes.
 */
package app.editor;

import java.awt.FontMetrics;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.View;
import javax.swing.text.html.HTML;

public final class TextAreaView extends ResizeHandles {
    private final JTextArea textArea;
    private final JScrollPane scrollPane;
    private int rowPadding;
    private int colPadding;

    public TextAreaView(View view,
                        JTextArea textArea,
                        JScrollPane scrollPane) {
        super(view, null);
        this.textArea = textArea;
        this.scrollPane = scrollPane;
    }

    @Override
    public final MutableAttributeSet buildHeightAttributes(int pixels) {
        FontMetrics metrics = textArea.getFontMetrics(textArea.getFont());
        // Measured once and reused; a measured zero means it is measured again next time.
        if (rowPadding == 0) {
            rowPadding = (int) (scrollPane.getPreferredSize().getHeight() -
                                    textArea.getPreferredSize().getHeight());
        }
        // Example: 140 pixels with 20 pixels of padding and a 15 pixel line give 8 rows; never
        // fewer than 1.
        return AttributeCopier.create(HTML.Attribute.ROWS,
                                      String.valueOf(Math.max((pixels - rowPadding) / metrics.getHeight(), 1)));
    }

    @Override
    public final List<Object> getHeightAttributes() {
        List<Object> names = new ArrayList<Object>(4);
        names.add(HTML.Attribute.ROWS);
        return names;
    }

    @Override
    public final MutableAttributeSet buildWidthAttributes(int pixels) {
        FontMetrics metrics = textArea.getFontMetrics(textArea.getFont());
        // Width padding includes the vertical scrollbar, which FormControlView always shows.
        if (colPadding == 0) {
            colPadding = (int) (scrollPane.getPreferredSize().getWidth() -
                                    textArea.getPreferredSize().getWidth());
        }
        // Example: 300 pixels, 40 pixels of padding and 10 pixels per 'm' give 26 columns.
        return AttributeCopier.create(HTML.Attribute.COLS,
                                      String.valueOf(Math.max((pixels - colPadding) / metrics.charWidth('m'), 1)));
    }

    @Override
    public final List<Object> getWidthAttributes() {
        List<Object> names = new ArrayList<Object>(4);
        names.add(HTML.Attribute.COLS);
        return names;
    }
}
