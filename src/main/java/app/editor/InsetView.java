package app.editor;

import javax.swing.text.Element;
import javax.swing.text.html.BlockView;

/**
 * A block view whose insets can be read from outside, as the float layout does.
 */
public class InsetView extends BlockView implements InsetsProvider {

    public InsetView(Element element, int axis) {
        super(element, axis);
    }

    /**
     * BlockView's inset getters are protected; these overrides make them public so code holding an
     * InsetsProvider can read them.
     */
    @Override
    public short getTopInset() {
        return super.getTopInset();
    }

    @Override
    public short getLeftInset() {
        return super.getLeftInset();
    }

    @Override
    public short getBottomInset() {
        return super.getBottomInset();
    }

    @Override
    public short getRightInset() {
        return super.getRightInset();
    }
}
