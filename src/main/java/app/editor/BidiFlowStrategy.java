package app.editor;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;

import java.lang.reflect.Method;

import javax.swing.text.AbstractDocument;
import javax.swing.text.Element;
import javax.swing.text.FlowView;
import javax.swing.text.StyleConstants;
import javax.swing.text.View;

/**
 * Wires the FlowRowStrategy behavior into a LineBreakFlowStrategy
 */
public class BidiFlowStrategy extends LineBreakFlowStrategy implements FlowRowStrategy {

    private static final Log log = LogFactory.getLog(BidiFlowStrategy.class);

    /**
     * Resolved once per class load; stays null when the lookup fails, and the invoke in layoutRow
     * then throws and is only logged.
     */
    private static final Method bidiReorderMethod = findBidiReorderMethod();

    /**
     * Looks up sun.font.BidiUtils#reorderVisually, logging the failure if it cannot be found.
     * @return sun.font.BidiUtils#reorderVisually or null if not found
     */
    private static Method findBidiReorderMethod() {
        try {
            // Reached by reflection because it is not public API; its arguments are the level
            // array and the view array, reordered in place.
            return ReflectionLookups.findMethodByClassName("sun.font.BidiUtils", "reorderVisually", byte[].class, Object[].class);
        } catch (Exception e) {
            log.error("Failed to get Bidi text methods.", e);
            return null;
        }
    }

    /**
     * One helper per strategy instance, used for every row it lays out.
     */
    private final FloatRowLayout rowHelper = new FloatRowLayout();

    /**
     * Public here, while it is protected in FlowView.FlowStrategy, so it can be called from
     * outside the Swing package.
     */
    @Override
    public View getLogicalView(FlowView flowView) {
        return super.getLogicalView(flowView);
    }

    @Override
    public void layout(FlowView flowView) {
        // Clears the existing rows first so layout rebuilds them from scratch.
        flowView.removeAll();
        super.layout(flowView);
    }

    /**
     * Called by the flow view to layout a row.
     *
     * @param flowView the flow view containing the row.
     * @param rowIndex the row index.
     * @param pos the starting position for the row.
     * @return the value computed by the row layout helper.
     */
    @Override
    protected int layoutRow(FlowView flowView, int rowIndex, int pos) {
        // The row is laid out first, then reordered; the minimum span returned does not depend on
        // the reorder.
        int rowMinSpan = rowHelper.layoutRow(this, flowView, rowIndex, pos);

        // Reordering is skipped unless the paragraph's element is marked bidi, so plain
        // left-to-right text keeps logical order.
        if (AlignUtils.isBidiElement(flowView.getElement())) {
            View rowView = flowView.getView(rowIndex);
            int n;
            // A row with zero or one child has no order to change.
            if ((n = rowView.getViewCount()) > 1) {
                // The document must be an AbstractDocument; any other kind makes this cast throw.
                Element bidiRoot = ((AbstractDocument) flowView.getDocument()).getBidiRootElement();
                // Sized from n, and the loop below reads the same count, so both arrays fill
                // completely.
                byte levels[] = new byte[n];
                View reorder[] = new View[n];
                for (int i = 0; i < rowView.getViewCount(); i++) {
                    View view = rowView.getView(i);
                    byte level;
                    // Floated views take level 0 so bidi reordering treats them as left-to-right
                    // and does not move them by the surrounding text's level.
                    if (view instanceof FloatableView && ((FloatableView)view).isFloated()) {
                        level = 0;
                    } else {
                        // Each view's level comes from the bidi root element covering its start
                        // offset.
                        int bidiIndex = bidiRoot.getElementIndex(view.getStartOffset());
                        Element bidiElement = bidiRoot.getElement(bidiIndex);
                        // An even level is left-to-right and an odd one right-to-left. For
                        // example, views A, B, C with levels [0,1,1] come out as A, C, B.
                        level = (byte) StyleConstants.getBidiLevel(bidiElement.getAttributes());
                    }
                    levels[i] = level;
                    reorder[i] = view;
                }

                try {
                    // Reorder the row's views from logical to visual order.
                    bidiReorderMethod.invoke(null, levels, reorder);
                } catch (Exception e) {
                    log.error("Failed to support Bidi text.", e);
                }
                // Replaces all n children with the array; if the reorder call failed the views are
                // put back in logical order.
                rowView.replace(0, n, reorder);
            }
        }

        return rowMinSpan;
    }
}
