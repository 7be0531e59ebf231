/*
 * Produces the plain text version of a paste for HtmlImporter when the display mode is PLAIN_TEXT.
 * It asks the Transferable for a plain text flavour and, if it can read one, runs that text back
 * through HtmlImporter.convert, which takes its text/plain branch.
 */
package app.editor;

import com.lorvoria.editlive.view.LorvoriaEditorPane;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;

final class PlainTextImportTask extends Thunk<String> {
    final Transferable transferable;
    private String clipboardData;
    final LorvoriaEditorPane editorPane;
    final PasteProcessor processor;
    final HtmlImporter importer;

    PlainTextImportTask(HtmlImporter importer,
            Transferable nTransferable, String nClipboardData,
            LorvoriaEditorPane nEditorPane, PasteProcessor nProcessor) {
        this.importer = importer;
        transferable = nTransferable;
        clipboardData = nClipboardData;
        editorPane = nEditorPane;
        processor = nProcessor;
    }

    @Override
    public String get() {
        final DataFlavor plainTextFlavor = PlainTextFlavors.findSupported(transferable);
        // Without a plain text flavour, the already-read clipboard text is passed through the text
        // cleaner as it is.
        if (plainTextFlavor == null) {
            HtmlImporter.log.error("No plain text version available.");
            return importer.textCleaner.filter(clipboardData);
        } else {
            // If reading the plain text fails, the original clipboard text is returned unconverted
            // and unfiltered.
            return TransferableText.readText(plainTextFlavor, transferable).mapOr(
                    new Mapper<String, String>() {
                        @Override
                        public String apply(String contents) {
                            return importer.convert(
                                    plainTextFlavor, contents, editorPane,
                                    transferable, processor)
                                    .toString();
                        }
                    }, clipboardData);
        }
    }
}
