/*
 * Defers the general HTML clean-up of pasted data until HtmlImporter.importWith picks this branch.
 * get then passes the stored data and display mode to PasteProcessor.cleanWithSheet, together with
 * the style sheet the editor document has at that moment; this requires the document to be an
 * HTMLDocument.
 */
package app.editor;

import com.lorvoria.editlive.view.LorvoriaEditorPane;

import javax.swing.text.html.HTMLDocument;

final class HtmlImportTask extends Thunk<String> {
    private PasteProcessor processor;
    private String clipboardData;
    private DisplayMode displayMode;
    private LorvoriaEditorPane editorPane;

    HtmlImportTask(PasteProcessor nProcessor,
            String nClipboardData, DisplayMode nDisplayMode, LorvoriaEditorPane nEditorPane) {
        processor = nProcessor;
        clipboardData = nClipboardData;
        displayMode = nDisplayMode;
        editorPane = nEditorPane;
    }

    @Override
    public String get() {
        return processor.cleanWithSheet(
        clipboardData, displayMode, ((HTMLDocument)editorPane.getDocument()).getStyleSheet());
    }
}
