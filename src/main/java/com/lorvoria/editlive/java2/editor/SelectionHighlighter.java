/*
 * Highlighter for an EditLivePane that reports at most one highlight, the one that spans exactly
 * the current selection, and paints layered highlights of zero width as 5 pixels wide.
 */
package com.lorvoria.editlive.java2.editor;

import app.editor.EditLivePane;
import app.editor.ExcludedHighlightPainter;
import app.editor.ViewUtils;

import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.Shape;

import javax.swing.text.DefaultHighlighter;
import javax.swing.text.Highlighter;
import javax.swing.text.JTextComponent;
import javax.swing.text.View;

public final class SelectionHighlighter extends DefaultHighlighter {
    private final EditLivePane component;

    public SelectionHighlighter(EditLivePane component) {
        this.component = component;
    }

    @Override
    public final Highlighter.Highlight[] getHighlights() {
        // Keeps the last highlight whose offsets equal the selection bounds and whose painter is
        // not an ExcludedHighlightPainter. When none matches, callers get an empty array, never
        // the other highlights.
        Highlighter.Highlight[] highlights = super.getHighlights();
        Highlighter.Highlight[] selected = new Highlighter.Highlight[0];
        Highlighter.Highlight[] all = highlights;
        int length = highlights.length;
        for (int i = 0; i < length; i++) {
            Highlighter.Highlight highlight;
            if ((highlight = all[i]).getStartOffset() == component.getSelectionStart()
                    && highlight.getEndOffset() == component.getSelectionEnd()
                    && !(highlight.getPainter() instanceof ExcludedHighlightPainter)) {
                (selected = new Highlighter.Highlight[1])[0] = highlight;
            }
        }
        return selected;
    }

    @Override
    public final void paintLayeredHighlights(Graphics graphics, int startOffset, int endOffset, Shape shape,
            JTextComponent component, View view) {
        // Only a shape of zero width and positive height is replaced, by a rectangle 5 pixels wide
        // at the same x, y and height; for example, (40, 10, 0, 16) becomes (40, 10, 5, 16).
        Rectangle rectangle;
        // zero-width areas are widened so they stay visible
        super.paintLayeredHighlights(graphics, startOffset, endOffset,
                (rectangle = ViewUtils.toRectangle(shape)).width == 0 && rectangle.height > 0
                ? new Rectangle(rectangle.x, rectangle.y, 5, rectangle.height) : rectangle, component, view);
    }
}
