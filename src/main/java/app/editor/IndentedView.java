/*
 * A view whose indentation step can be set through setSpacing, which always fixes the indentation
 * limit at nine.
 */
package app.editor;

import javax.swing.text.Element;
import javax.swing.text.View;

/**
 * A view whose indentation can be set.
 *
 */
public final class IndentedView extends InsideMarginsBorderPainter {

    public IndentedView(final Element e, final View parent) {
        super(e, parent);
    }

    public final void setSpacing(final int spacing) {
        indentation = indentation.withStep(spacing).withLimit(9);
    }
}
