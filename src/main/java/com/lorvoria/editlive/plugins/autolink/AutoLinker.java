/*
 * Turns URL-like and e-mail-like words into hyperlinks as the user types, and rechecks a link when
 * the caret leaves it. keyTyped reacts to whitespace and extracts the last word before the caret.
 * If isUrlCandidate accepts the word, keyTyped schedules a deferred change that wraps that range
 * in an A tag with the computed href. CaretWatcher notices the caret stepping out of a link and,
 * if the link text now yields a different URL, schedules a LinkRemover. The linkUrl field is
 * shared state: isUrlCandidate resets and sets it, and both the deferred work and LinkRemover read
 * it.
 */
package com.lorvoria.editlive.plugins.autolink;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.ELJBean;
import com.lorvoria.editlive.common.TextEvent;
import com.lorvoria.editlive.data.Range;
import com.lorvoria.editlive.java2.editor.DocumentModifier;
import com.lorvoria.editlive.model.DocumentManager;
import com.lorvoria.editlive.plugins.EventBroadcaster;

import app.editor.Dispatch;
import app.editor.HtmlTagUtil;
import app.editor.ThunkAction;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.JTextPane;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.Element;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLDocument;

public class AutoLinker extends KeyAdapter {

    static final Log log = LogFactory.getLog(AutoLinker.class);

    private final JTextPane pane;

    final DocumentModifier modifier;

    private final ELJBean bean;

    /**
     * Count of characters removed from the end of the extracted text in the current keyTyped call;
     * it shifts the link's end offset left.
     */
    private int trimmedChars;

    /**
     * Last URL accepted by isUrlCandidate, or null after a rejected candidate; it is
     * package-visible so LinkRemover can read it.
     */
    String linkUrl;

    private final DocumentManager documentManager;

    public AutoLinker(ELJBean bean, JTextPane pane) {
        this.modifier = bean.getDocumentModifier();
        this.documentManager = bean.getDocumentManager();
        this.pane = pane;
        this.pane.addCaretListener(new CaretWatcher());
        this.bean = bean;
        this.pane.addKeyListener(this);
    }

    public void keyTyped(final KeyEvent event) {
        boolean shouldProcess = false;

        char auxKey = event.getKeyChar();
        // Only space, newline, carriage return and tab end a word and trigger linking.
        if (auxKey == ' ' || auxKey == '\n' || auxKey == '\r' || auxKey == '\t') {
            shouldProcess = true;
        }

        if (!shouldProcess) return;
        try {
            trimmedChars = 0;
            final int caret = pane.getCaretPosition();
            Element paragraph = adjustParagraph(documentManager.getParagraphElement(caret), pane.getDocument());
            // When the caret sits at a paragraph's start, the text before it lies in the previous
            // paragraph, so that paragraph is used instead.
            if (paragraph.getStartOffset() == caret) {
                paragraph = documentManager.getParagraphElement(caret - 1);
            }

            String text = pane.getDocument().getText(paragraph.getStartOffset(), caret - paragraph.getStartOffset());

            // Drops one trailing whitespace character if present; a tab additionally strips all
            // remaining trailing whitespace.
            if (!text.isEmpty() && Character.isWhitespace(text.charAt(text.length() - 1))) {
                text = stripLastChar(text);
            }

            if (auxKey == '\t') {
                while (!text.isEmpty() && Character.isWhitespace(text.charAt(text.length() - 1))) {
                    text = stripLastChar(text);
                }
            }

            // A closing parenthesis ends the candidate as the opening one starts it.
            while (text.endsWith(".") || text.endsWith(",") || text.endsWith(")")) {
                text = stripLastChar(text);
            }

            int separatorIndex = Math.max(Math.max(text.lastIndexOf(' '), text.lastIndexOf('(')), text.lastIndexOf(160));
            String candidate = separatorIndex >= 0 ? text.substring(separatorIndex + 1).trim() : text.trim();

            if (isUrlCandidate(candidate)) {
                // The range ends before the trimmed characters and spans the candidate's length;
                // in the example, end is the caret minus 1 and start is 15 before that.
                final int end = pane.getCaretPosition() - trimmedChars;
                final int start = end - candidate.length();

                // Copied to a local because linkUrl can be overwritten by CaretWatcher before the
                // deferred task runs.
                final String url = linkUrl;
                Dispatch.runLater(new ThunkAction() {
                    public final void run() {
                        EventBroadcaster eventBroadcaster = bean.getEventBroadcaster();
                        // ENABLE_UNDO is still broadcast after the change when it throws, because
                        // the BadLocationException is caught inside.
                        eventBroadcaster.broadcastSimpleEvent(TextEvent.ADD_UNDO);

                        try {
                            MutableAttributeSet attSet = new SimpleAttributeSet();
                            SimpleAttributeSet aTagAtts = new SimpleAttributeSet();
                            attSet.addAttribute(HTML.Tag.A, aTagAtts);
                            aTagAtts.addAttribute(HTML.Attribute.HREF, url);
                            // An empty collection is passed as the last argument here; LinkRemover
                            // passes the old link attributes in that position.
                            modifier.adjustCharacterAttributes(start, end, attSet, Collections.emptyList());
                        } catch (BadLocationException e) {
                            log.error("Unable to update the character attributes on the hyperlink text (" + url + ')', e);
                        }

                        eventBroadcaster.broadcastSimpleEvent(TextEvent.ENABLE_UNDO);
                    }
                });
            }

        } catch (BadLocationException e) {
            log.debug("Failed to create URL from text.", e);
        }
    }

    private boolean isUrlCandidate(String candidate) {
        linkUrl = null;
        boolean candidateIsUrl = false;
        if (candidate.startsWith("http://") ||
                candidate.startsWith("ftp://") ||
                candidate.startsWith("https://") ||
                candidate.startsWith("file:/")) {
            candidateIsUrl = isValidUri(candidate);

        }
        else if (candidate.startsWith("www.") ||
                candidate.startsWith("www1.") ||
                candidate.startsWith("www2.") ||
                candidate.startsWith("www3.")) {
            candidateIsUrl = isValidUri("http://" + candidate);
        }
        else {

            if (candidate.indexOf('@') > 0) {
                String str = candidate.substring(candidate.indexOf('@'));

                if (str.indexOf('.') > 1) {
                    candidateIsUrl = isValidUri("mailto:" + candidate);
                }
            }
        }

        return candidateIsUrl;
    }

    /**
     * Only the syntax is checked, with java.net.URI; on success linkUrl is set as a side effect.
     */
    private boolean isValidUri(String link) {
        try {
            new URI(link);
            linkUrl = link;
            return true;
        } catch (URISyntaxException e) {
            return false;
        }
    }

    /**
     * Removes the last character from a string and tracks how many characters have been trimmed
     *
     * @param text the text to trim
     * @return a copy of the text parameter, minus the last character
     */
    private String stripLastChar(String text) {
        String result = text.substring(0, text.length() - 1);
        trimmedChars++;
        return result;
    }

    private Element adjustParagraph(Element paragraph, Document document) {
        // A one-character paragraph, such as an empty line, is swapped for its previous sibling
        // unless that sibling ends with a non-breaking space; a BadLocationException keeps the
        // original paragraph.
        if ((paragraph.getEndOffset() - paragraph.getStartOffset() == 1)) {
            Element prevSibling = documentManager.getElementNavigator(paragraph).getPreviousSibling();
            try {
                char lastChar = document.getText(prevSibling.getEndOffset() - 1, 1).charAt(0);
                if (lastChar != '\u00a0') {
                    paragraph = prevSibling;
                }
            } catch (BadLocationException e) {
                // keep the original paragraph
            }
        }
        return paragraph;
    }

    /**
     * Remembers the previous caret position and whether it was inside a link, so that leaving a
     * link can be detected on the next update.
     */
    final class CaretWatcher implements CaretListener {
        private int lastCaret;
        private boolean wasInLink;

        public final void caretUpdate(CaretEvent event) {
            final int dot = event.getDot();
            final boolean inLink = linkAttributes(documentManager.getCharacterElement(dot)) != null;
            // Acts only on the move from inside a link to outside it; the range is expanded from
            // the character element at the old caret to the whole A tag carrying an HREF.
            if (!inLink && wasInLink) {
                final List<HTML.Attribute> attributesInTag =
                        new ArrayList<HTML.Attribute>();
                attributesInTag.add(HTML.Attribute.HREF);
                final Element characterElement = documentManager.getCharacterElement(lastCaret);
                final Range range = HtmlTagUtil.expandRange((HTMLDocument) pane.getDocument(), HTML.Tag.A, attributesInTag, characterElement.getStartOffset(),
                        characterElement.getEndOffset(), false);
                try {
                    String text = pane.getDocument().getText(range.getStart(), range.getEnd() - range.getStart());
                    AttributeSet linkAttributes = linkAttributes(characterElement);
                    if (linkAttributes != null) {
                        String linkTitle = String.valueOf(linkAttributes.getAttribute(HTML.Attribute.HREF));
                        if (isUrlCandidate(text) && !linkTitle.equals(linkUrl)) {
                            Dispatch.runLater(new LinkRemover(this, range, linkAttributes));
                        }
                    }
                } catch (BadLocationException e) {
                    log.debug("Bad location when trying to obtain link text", e);
                }
            }
            wasInLink = inLink;
            lastCaret = dot;
        }

        /**
         * Returns the A tag's attribute set from the element, or null when the element is not
         * inside a link.
         */
        private static AttributeSet linkAttributes(Element e) {
            return (AttributeSet) e.getAttributes().getAttribute(HTML.Tag.A);
        }

       /**
        * Gives LinkRemover access to the enclosing AutoLinker's modifier and linkUrl.
        */
       AutoLinker getAutoLinker() {
            return AutoLinker.this;
        }
    }
}
