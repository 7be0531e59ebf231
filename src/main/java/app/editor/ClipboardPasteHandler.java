/*
 * Routes one paste into the editor according to the flavour already chosen for it. The constructor
 * builds the HTML importer, the special paste handler and the inserter once, and they share the
 * controller and the document modifier. PasteResultCallback later reads these package-visible
 * fields when the text arrives. A paste first ends any input method composition. It then goes to
 * the uri list importer, the file list importer or the special handler; failing those, the data is
 * read as text and handed to PasteResultCallback for conversion and insertion.
 */
package app.editor;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.common.EditorController;
import com.lorvoria.editlive.java2.editor.DocumentModifier;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.im.InputContext;

public class ClipboardPasteHandler {
    static final Log log = LogFactory.getLog(ClipboardPasteHandler.class);

    private final SpecialPasteHandler specialHandler;
    final EditorController config;
    final DocumentModifier modifier;
    final HtmlInserter insertHandler;
    final HtmlImporter htmlImporter;

    public ClipboardPasteHandler(
            final EditorController config, final DocumentModifier modifier) {
        this.config = config;
        this.modifier = modifier;
        htmlImporter = new HtmlImporter(config);
        specialHandler = new SpecialPasteHandler(config, modifier);
        insertHandler = new HtmlInserter(config);
    }

    public final void paste(final EditLivePane editorPane,
                            final DataFlavor ourFlavor,
                            final Transferable context) {

        final InputContext inputContext;
        // An input method composition still open is ended before the document changes, so no
        // half-composed text is pending while the pasted content goes in.
        if ((inputContext = editorPane.getInputContext()) != null) {
            inputContext.endComposition();
        }

        // The uri list test comes first, so a flavour matching it is never offered to the file
        // list or special handlers.
        if (UriListImporter.isUriList(ourFlavor)) {
            UriListImporter.importUris(context, editorPane, modifier, ourFlavor);
        } else {
            if (FileListImporter.isFileListFlavor(ourFlavor)) {
                FileListImporter.importFiles(context, editorPane, modifier);
            } else if (SpecialPasteHandler.accepts(ourFlavor)) {
                specialHandler.handle(context, ourFlavor, editorPane);
            } else {
                // Text is read through the flavour's reader; a read failure is logged by readText
                // and gives an empty Maybe instead of text.
                TransferableText.readText(ourFlavor, context).ifPresent(
                        new PasteResultCallback(this, context, ourFlavor, editorPane));
            }
        }
    }
}
