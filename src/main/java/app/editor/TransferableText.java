/*
 * Reads all the text a Transferable holds under one flavour, through the flavour's reader for
 * text. An unsupported flavour or an IO failure is logged as an error and gives an empty Maybe
 * instead of an exception. Callers such as ClipboardPasteHandler and PlainTextImportTask therefore
 * only deal with present or absent text.
 */
package app.editor;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;

public final class TransferableText {
    private static final Log log = LogFactory.getLog(TransferableText.class);

    private TransferableText() {}

    public static Maybe<String> readText(
            final DataFlavor flavour, final Transferable context) {
        Maybe<String> result;
        try {
            result = Maybe.some(TextFiles.readAll(flavour.getReaderForText(context)));
        } catch (UnsupportedFlavorException e) {
            log.error("Clipboard flavor not supported.", e);
            result = Maybe.empty();
        } catch (IOException e) {
            log.error("IO error while dropping.", e);
            result = Maybe.empty();
        }
        return result;
    }
}
