package app.editor;

import com.lorvoria.editlive.java2.editor.EpaneDocument;

import javax.swing.text.Element;
import javax.swing.text.MutableAttributeSet;

/**
 * Work run through EpaneDocument.runBatch that creates a branch element under the given parent
 * with the given attributes.
 */
final class BranchElementCreator extends Thunk {
    private EpaneDocument editor;
    private Element element;
    private MutableAttributeSet attributes;

    BranchElementCreator(EpaneDocument editor, Element element, MutableAttributeSet attributes) {
        this.editor = editor;
        this.element = element;
        this.attributes = attributes;
    }

    @Override
    public final Object getEditor() {
        BranchElementCreator bEC = this;
        return bEC.editor.createBranchElement(bEC.element, bEC.attributes);
    }
}
