/*
 * Finishes a text paste once ClipboardPasteHandler has read the clipboard as a string. accept
 * converts the text to HTML with a fresh PasteProcessor and adds any style rules the processor
 * collected to the document's style sheet. It then inserts the result, trying HtmlInserter first
 * and falling back to CustomAction.insertHtml on InsertFailedException. A null conversion result
 * means nothing is inserted.
 */
package app.editor;

import com.lorvoria.editlive.java2.editor.lists.ListActions;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;

import javax.swing.JTextPane;
import javax.swing.text.html.HTMLDocument;

final class PasteResultCallback extends ValueConsumer<String> {
    private ClipboardPasteHandler owner;
    private DataFlavor flavor;
    private EditLivePane pane;
    private Transferable transferable;

    PasteResultCallback(ClipboardPasteHandler nOwner,
            Transferable nTransferable, DataFlavor nFlavor, EditLivePane nPane) {
        owner = nOwner;
        flavor = nFlavor;
        pane = nPane;
        transferable = nTransferable;
    }

    @Override
    public void accept(String clipboardData) {
        final ClipboardPasteHandler handler = owner;
        if (ClipboardPasteHandler.log.isDebugEnabled()) {
            ClipboardPasteHandler.log.debug("Clipboard data: " + clipboardData);
        }

        // A new processor for each paste keeps the styles it collects apart from earlier pastes;
        // getStyles is read only after convert has run.
        final PasteProcessor processor = new PasteProcessor(handler.config);
        processor.setCharset(handler.config.getEffectiveCharset());
        StringBuilder toInsert = handler.htmlImporter.convert(
                flavor, clipboardData, pane, transferable, processor);
        String styles = processor.getStyles();

        if (toInsert != null) {
            // A space at either end of the clipboard text is put back around the HTML. Only one is
            // added per end, however many the text had.
            if (clipboardData.startsWith(" ")) {
                toInsert.insert(0, ' ');
            }

            if (clipboardData.endsWith(" ")) {
                toInsert.append(' ');
            }

            // The new rules are added and the styles refreshed before the insert happens.
            if (styles != null) {
                ((HTMLDocument)pane.getDocument()).getStyleSheet()
                        .addRule(styles);
                handler.config.getEditor().refreshStyles();
            }

            // try an html based insertHandler first.
            try {
                // the last argument marks a paste of one lone table
                handler.insertHandler.insert(pane, toInsert.toString(),
                        clipboardData.startsWith("<table")
                                && clipboardData.endsWith("</table>")
                                && clipboardData.indexOf("<table", 6) == -1);
            } catch (InsertFailedException e) {
                // else fall back to inserting a string of html.
                final String tInsertion = toInsert.toString().trim().startsWith("<li")
                        && !ListActions.getSelectedListType((JTextPane) pane).isPresent()
                        ? toInsert.insert(0, "<ul>").append("</ul>").toString()
                        : toInsert.toString();
                CustomAction.insertHtml(pane, handler.modifier, tInsertion);
            }
        }
    }
}
