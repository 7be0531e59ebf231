package app.editor;

import javax.swing.text.Element;
import javax.swing.text.View;
import javax.swing.text.html.BlockView;

/**
 * The caption of a table: a block above the rows, whose height the table leaves out of its
 * border.
 */
public final class CaptionView extends BlockView {

    public CaptionView(Element element) {
        // Lays its children out top to bottom, as a block.
        super(element, View.Y_AXIS);
    }

    /**
     * Public, where the inherited method is protected, so other views can read the caption's
     * insets.
     */
    @Override
    public short getTopInset() {
        return super.getTopInset();
    }

    @Override
    public short getBottomInset() {
        return super.getBottomInset();
    }
}
