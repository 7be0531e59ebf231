package app.editor;

import javax.swing.text.Highlighter;

/**
 * A highlight painter whose highlights never stand for the selection, even when they cover exactly
 * the selected range.
 */
public interface ExcludedHighlightPainter extends Highlighter.HighlightPainter {
}
