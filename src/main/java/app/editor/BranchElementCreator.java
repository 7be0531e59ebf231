package app.editor;

import com.lorvoria.editlive.java2.editor.EditorDocument;

import javax.swing.text.Element;
import javax.swing.text.MutableAttributeSet;

/**
 * Work run through EditorDocument.runBatch that creates a branch element under the given parent
 * with the given attributes.
 */
final class BranchElementCreator extends Thunk {
    private EditorDocument editor;
    private Element element;
    private MutableAttributeSet attributes;

    BranchElementCreator(EditorDocument editor, Element element, MutableAttributeSet attributes) {
        this.editor = editor;
        this.element = element;
        this.attributes = attributes;
    }

    @Override
    public final Object get() {
        BranchElementCreator bEC = this;
        return bEC.editor.createBranchElement(bEC.element, bEC.attributes);
    }
}
