/*
 * Static helpers that draw text out of an editor controller: the raw HTML, its body alone or
 * normalised, the selection or a selected word, and a character count. Raw text comes through the
 * controller's content accessor, optionally after a refresh broadcast. extractBody then cuts it
 * down to the body content, and any markup matching one of the empty-paragraph forms is treated as
 * no content.
 */
package com.lorvoria.editlive.common;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.data.Range;
import com.lorvoria.editlive.java2.editor.Editor;
import com.lorvoria.editlive.java2.editor.operation.OperationManager;
import com.lorvoria.editlive.mode.EditorMode;

import app.editor.DocumentTexts;
import app.editor.EditLivePane;
import app.editor.HyperlinkUtil;
import app.editor.Mapper;
import app.editor.Maybe;
import app.editor.Pair;
import app.editor.SelectWordAction;
import app.editor.SelectedTextReader;
import app.editor.Thunk;

import java.util.Arrays;
import java.util.List;
import java.util.StringTokenizer;

import javax.swing.text.Document;

public final class EditorTextUtils {
    private static final Log LOG = LogFactory.getLog(EditorTextUtils.class);

    private EditorTextUtils() {
    }

    /**
     * Matched against lowercased text, so "<P>&NBSP;</P>" counts as empty, but the spacing must
     * match exactly, so "<p>  </p>" does not.
     */
    static final List<String> emptyParagraphMarkup = Arrays.asList(new String[]{
        "<p></p>",
        "<p>&nbsp;</p>",
        "<p>&#160;</p>",
        "<p> </p>",
        "<p><br/></p>",
        "<p><br /></p>",
        "<p><br></br></p>"
    });

    public static String getTextContent(final EditorController editController, final boolean updated) {
        return normaliseHtml(getRawText(editController, updated));
    }

    /**
     * With a body tag, the trimmed body content is checked; without one, the whole input is
     * checked untrimmed. For example, "<body> <p>&nbsp;</p> </body>" trims to "<p>&nbsp;</p>" and
     * returns "".
     */
    public static String normaliseHtml(final String html) {
        final Pair<String, Maybe<Range>> parts = extractBody(html);
        final String body = parts.second.mapOr(new Mapper<Range, String>() {
            public String apply(Range r) {
                return parts.first.trim();
            }
        }, html);
        if (emptyParagraphMarkup.contains(body.toLowerCase())) {
            return "";
        } else {
            return body;
        }
    }

    /**
     * Positions come from a lowercased copy and are applied to the original. For "<body
     * class=x>hi</body>", the '>' at index 13 makes the start 14, the closing tag sits at 16, and
     * the result is "hi" with range 14 to 16.
     */
    private static Pair<String, Maybe<Range>> extractBody(String html) {
        String htmllow = html.toLowerCase();
        int bodyStart = htmllow.indexOf("<body");
        if (bodyStart >= 0) {
            bodyStart = htmllow.indexOf('>', bodyStart) + 1;
            // With no closing tag the content runs to the end of the input.
            int bodyEnd = htmllow.indexOf("</body>", bodyStart);
            if (bodyEnd < 0) {
                bodyEnd = html.length();
            }
            return Pair.of(html.substring(bodyStart, bodyEnd), Maybe.some(Range.range(bodyStart, bodyEnd)));
        } else {
            return Pair.of(html, Maybe.<Range>empty());
        }
    }

    /**
     * Characters are summed over the tokens left after splitting on the delimiter set. In source
     * mode a space is not a delimiter, so "a b\tc" counts 4, while in the other mode it counts 3.
     * An exception is logged and whatever count had been reached is returned.
     */
    public static int countCharacters(Document document, OperationManager operationManager, boolean souceMode) {
        int finalCount = 0;
        final String documentStr;
        final StringTokenizer tokenizer;

        try {
            documentStr = DocumentTexts.getDocumentText(document, operationManager);

            if (souceMode) {
                tokenizer = new StringTokenizer(documentStr, "\t\n\r\f");
            } else {
                tokenizer = new StringTokenizer(documentStr, " \t\n\r\u00A0");
            }
            while (tokenizer.hasMoreTokens()) {
                String token = tokenizer.nextToken();
                finalCount += token.length();
            }
        } catch (Exception e) {
            LOG.error("Exception while trying in Custom Action Char Count.", e);
        }
        return finalCount;
    }

    public static String getDocumentText(EditorController editController) {
        java.net.URL configFileUrl = editController.getConfigFileUrl();
        return configFileUrl == null ? "" : configFileUrl.toExternalForm();
    }

    public static String getNormalisedText(final EditorController editController, final boolean updated) {
        final String raw = getRawText(editController, updated);
        final Pair<String, Maybe<Range>> parts = extractBody(raw);
        // When a body exists and holds only an empty paragraph, the body content alone becomes a
        // newline and the surrounding markup is kept: "<body><p></p></body>" becomes
        // "<body>\n</body>". Without a body, text that is an empty paragraph as a whole gives "".
        return parts.second.fold(new Mapper<Range, String>() {
            public String apply(Range r) {
                if (emptyParagraphMarkup.contains(parts.first.trim().toLowerCase())) {
                    return raw.substring(0, r.getStart()) + '\n' + raw.substring(r.getEnd());
                } else {
                    return raw;
                }
            }
        }, new Thunk<String>() {
            public String get() {
                if (emptyParagraphMarkup.contains(raw.toLowerCase())) {
                    return "";
                } else {
                    return raw;
                }
            }
        });
    }

    /**
     * The optional refresh broadcast comes before the read, and the read itself also broadcasts
     * the source-retrieved event.
     */
    private static String getRawText(final EditorController editController, final boolean updated) {
        if (updated) editController.eventBroadcaster.broadcastRefresh();
        return editController.getContentAccessor().getTextAfterNotifying();
    }

    /**
     * Anchors are prefetched before the selection is read. Any failure is logged and "" is
     * returned.
     */
    public static String getSelectedHyperlinkOrText(final EditorController editController) {
        String markedUpSelection = "";
        try {
            Editor editor = editController.getEditor();
            EditLivePane editorPane = editor.getEditorPane();
            HyperlinkUtil.prefetchAnchors(editorPane);
            markedUpSelection =
                new SelectedTextReader(editorPane, editorPane.getLorvoriaDocument(), editController).getSelectedText();
        } catch (Exception e) {
            LOG.error("Failed to obtain the currently selected hyperlink or text.", e);
        }
        return markedUpSelection;
    }

    public static String getSelectedText(final EditorController editController) {
        // Code mode returns the editor's plain selected text. Other modes read marked-up text, and
        // only when the selection is non-empty; otherwise "".
        if (editController.getEditor().getMode() == EditorMode.CODE) {
            return editController.getEditor().getSelectedText();
        }
        final EditLivePane editorPane = editController.getEditor().getEditorPane();
        String markedUpSelection = "";
        if (editorPane.getSelectionStart() != editorPane.getSelectionEnd()) {
            markedUpSelection =
                new SelectedTextReader(editorPane, editorPane.getLorvoriaDocument(), editController)
                    .getSelectedText();
        }
        return markedUpSelection;
    }

    public static String getEditorText(EditorController editController) {
        return editController.getContentAccessor().getSelectedText();
    }

    public static String getSelectedWord(final EditorController editController) {
        final EditLivePane view = editController.getEditor().getEditorPane();
        String markedUpSelection = "";

        try {
            // This changes the view's selection to the word before reading it, so the caret
            // selection stays altered afterwards.
            SelectWordAction.selectWord(view);
            markedUpSelection =
                new SelectedTextReader(view, view.getLorvoriaDocument(), editController).getSelectedText();
        } catch ( Exception e ) {
            LOG.error("Unable to determine the selected word.", e);
        }
        return markedUpSelection;
    }

    /**
     * Method raiseEvents.
     * @param command The Text Event
     * @param registeredListeners Event Listeners to be raised with event
     */
    public static void raiseEvents(TextEvent command, List<EventListener> registeredListeners) {
        // Listeners are raised in list order.
        for ( EventListener el : registeredListeners ) {
            el.raiseEvent(command);
        }
    }

    /**
     * Method isNewlineEvent.
     * @return boolean
     */
    public static boolean isNewlineEvent(TextEvent e) {
        return e.getActionCommand() == TextEvent.CUSTOM_ACTION && e.getExtraInt() == TextEvent.CustomAction.RAISE_EVENT;
    }
}
