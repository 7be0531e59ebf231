package app.editor;

import com.lorvoria.editlive.java2.editor.EditorDocument;
import com.lorvoria.editlive.java2.editor.RuleSource;
import com.lorvoria.editlive.view.style.StyleManager;

import javax.swing.text.SimpleAttributeSet;

/**
 * The style manager plugins use on the editor's document: temporary rules (shown, never written
 * out with the document) and a fresh layout after the styles change.
 */
final class EditLiveStyleManager implements StyleManager {

    private final EditorDocument document;

    private EditLiveStyleManager(EditorDocument document) {
        this.document = document;
    }

    /**
     * Each apply wraps the one document it is given.
     */
    static Mapper<EditorDocument, StyleManager> factory() {
        return new Mapper<EditorDocument, StyleManager>() {
            @Override
            public StyleManager apply(EditorDocument document) {
                return new EditLiveStyleManager(document);
            }
        };
    }

    /** The rule for the selector, with the given declarations; it is not recorded for output. */
    @Override
    public void addTemporaryStyle(String selector, String declarations) {
        // The document's style sheet must be a RuleSource or the cast throws. The declarations
        // text is parsed by the sheet.
        final RuleSource sheet = (RuleSource) document.getStyleSheet();
        sheet.addRuleAndRecord(new String[] {selector}, Boolean.TRUE,
                new SimpleAttributeSet(sheet.getDeclaration(declarations)));
    }

    @Override
    public void notifyOfStyleChanges() {
        // Fires a change over the whole document so its views lay out again.
        document.fireFullChange();
    }

    @Override
    public void notifyOfStyleChanges(int start, int end) {
        // Callers pass an end offset and the document takes a length: start 10, end 25 fires 15
        // characters from 10.
        document.fireChangedRange(start, end - start);
    }
}
