/*
 * Turns pasted clipboard text into the HTML string to insert, choosing among three paths by
 * flavour and content: plain text, office-style HTML recognised by its xmlns declarations, and any
 * other HTML. A DisplayModeResolver decides for each paste whether content is kept, reduced to
 * plain text or dropped. The office and HTML paths wrap their work in thunks, and importWith runs
 * only the one the mode selects. PlainTextImportTask calls convert again with a text/plain
 * flavour, reusing the plain text branch.
 */
package app.editor;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.common.EditorController;
import com.lorvoria.editlive.java2.editor.PlainTextToHtml;
import com.lorvoria.editlive.view.LorvoriaEditorPane;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;

import javax.swing.text.html.HTMLDocument;
import javax.swing.text.html.StyleSheet;

/**
 * <p>Convenience methods for converting clipboard data into HTML that we can use.
 */
public class HtmlImporter {
    final static Log log = LogFactory.getLog(HtmlImporter.class);

    private final EditorController config;
    private final DisplayModeResolver importResolver;
    final PasteFilterChain textCleaner;
    final Reserved lock = new Reserved();

    public HtmlImporter(final EditorController config) {
        importResolver = new DisplayModeResolver(config);
        this.config = config;
        textCleaner = new PasteFilterChain(this.config);
    }

    public final StringBuilder convert(final DataFlavor readFlavor,
                                       final String clipboardData,
                                       final LorvoriaEditorPane editorPane,
                                       final Transferable transferable,
                                       final PasteProcessor processor) {
        final String mimeType = readFlavor.getMimeType();
        final String toInsert;
        if (mimeType.startsWith("text/plain")) {
            // The whole string is converted, from offset 0 to its length; a null result from
            // PlainTextToHtml leaves the original text in use.
            final char[] processed = PlainTextToHtml.process(clipboardData.toCharArray(), 0, clipboardData.length(),
                    false, false);
            final String plainText = processed == null ? clipboardData : new String(processed);
            // Only the PLAIN_TEXT mode keeps plain text; any other mode gives an empty string,
            // which convert then returns as null.
            toInsert = importResolver.resolve(editorPane, "plainText", mimeType) == DisplayMode.PLAIN_TEXT
                    ? textCleaner.filter(plainText)
                    : "";
        } else if (clipboardData.contains("<html")
                && (clipboardData.contains("xmlns:o=\"urn:schemas-microsoft-com:office:office\"")
                || clipboardData.contains("xmlns:x=\"urn:schemas-microsoft-com:office:excel\""))) {
            final DisplayMode displayMode = importResolver.resolve(
                    editorPane,
                    clipboardData.contains("urn:schemas-microsoft-com:office:excel")
                            ? "excelImport" : "wordImport",
                    mimeType);
            // The strict XHTML setting reaches OfficeImportTask as its docTemplateVersion flag.
            final boolean strict = config.getConfig().isXhtmlStrict();
            final StyleSheet styleSheet = ((HTMLDocument) editorPane.getDocument()).getStyleSheet();
            toInsert = importWith(
                    displayMode,
                    new OfficeImportTask(
                            this,
                            displayMode,
                            clipboardData,
                            strict,
                            processor,
                            styleSheet),
                    editorPane, transferable, clipboardData, processor);
        } else {
            final DisplayMode displayMode = importResolver.resolve(editorPane, "htmlImport", mimeType);
            toInsert = importWith(
                    displayMode,
                    new HtmlImportTask(
                            processor,
                            clipboardData,
                            displayMode,
                            editorPane),
                    editorPane, transferable, clipboardData, processor);
        }
        // Null and empty both come back as null, so callers only test for null before inserting.
        return (toInsert == null) ? null : (toInsert.isEmpty()) ? null : new StringBuilder(toInsert);
    }

    private String importWith(
            final DisplayMode displayMode,
            final Thunk<String> pasteData,
            final LorvoriaEditorPane editorPane,
            final Transferable transferable,
            final String clipboardData,
            final PasteProcessor processor) {
        // The plain text alternative is built on every call but read only when the mode is
        // PLAIN_TEXT.
        final Thunk<String> plainTextData = new PlainTextImportTask(this,
                transferable, clipboardData, editorPane, processor);
        final String toInsert;
        // NONE drops the paste: neither thunk is run, and convert returns null.
        if (displayMode == DisplayMode.NONE) {
            toInsert = null;
        } else if (displayMode == DisplayMode.PLAIN_TEXT) {
            toInsert = plainTextData.get();
        } else {
            toInsert = pasteData.get();
        }
        return toInsert;
    }
}
