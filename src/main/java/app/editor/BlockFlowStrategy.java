package app.editor;

import javax.swing.text.FlowView;
import javax.swing.text.View;

/**
 * Builds the rows of a paragraph of left-to-right text: each row is filled by the float-aware row
 * layout, which places floated views at the row edges and the text between them.
 */
public final class BlockFlowStrategy extends FlowView.FlowStrategy implements FlowRowStrategy {

    /**
     * One helper per strategy instance, used for every row it lays out.
     */
    private final FloatRowLayout rowHelper = new FloatRowLayout();

    @Override
    protected int layoutRow(FlowView fv, int rowIndex, int pos) {
        // Passes this strategy so the helper calls back into it to create and adjust row views.
        return rowHelper.layoutRow(this, fv, rowIndex, pos);
    }

    /**
     * Public here, while it is protected in FlowView.FlowStrategy, so it can be called from
     * outside the Swing package.
     */
    @Override
    public View createView(FlowView fv, int startOffset, int spanLeft, int rowIndex) {
        return super.createView(fv, startOffset, spanLeft, rowIndex);
    }

    /**
     * Widened to public in the same way; the behaviour is the parent's.
     */
    @Override
    public void adjustRow(FlowView fv, int rowIndex, int desiredSpan, int x) {
        super.adjustRow(fv, rowIndex, desiredSpan, x);
    }
}
