/*
 * Lists the names in a document's style sheet whose style passes the given filter. It strips a
 * trailing ":link", then drops body, default, names containing an inner space or a colon, and
 * repeats. broadcastStyleNames sends that list, in first-seen order, inside a
 * POPULATE_STYLES_COMBO event.
 */
package com.lorvoria.editlive.java2.editor;

import com.lorvoria.editlive.common.TextEvent;

import app.editor.EditorEventBroadcaster;
import app.editor.StyleFilter;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import javax.swing.text.Style;

/**
 * Collects the names of the styles available in a given document.
 */
public final class StyleNames {
    private StyleNames() {
    }

    public static void broadcastStyleNames(final EditorDocument document, final EditorEventBroadcaster eventHandler, final StyleFilter styleFilter) {
        final List<String> styleNames = collectStyleNames(document, styleFilter);
        eventHandler.broadcastEvent(new TextEvent(StyleNames.class, TextEvent.POPULATE_STYLES_COMBO, styleNames, 1));
    }

    public static List<String> collectStyleNames(final EditorDocument document, final StyleFilter styleFilter) {
        final Enumeration<?> styleNameEnum = document.getStyleSheet().getStyleNames();

        final List<String> styleNames = new ArrayList<String>();
        while (styleNameEnum.hasMoreElements()) {
            String styleName = (String) styleNameEnum.nextElement();
            Style style = document.getStyle(styleName);
            if (styleFilter.accept(style)) {
                // Example: "a.note:link" becomes "a.note". Five characters are cut, the length of
                // ":link". Other pseudo-class names keep their colon and are dropped by the test
                // below.
                if (styleName.endsWith(":link")) {
                    styleName = styleName.substring(0, styleName.length() - 5);
                }

                // "body" and "default" are matched ignoring case, but the duplicate test is
                // case-sensitive. The space test uses a trimmed copy, so "h1 p" is dropped while "
                // h1" is kept untrimmed. Because stripping happens first, "x:link" and "x" yield a
                // single entry.
                if (!"body".equalsIgnoreCase(styleName) &&
                    !"default".equalsIgnoreCase(styleName) &&
                    styleName.trim().indexOf(' ') < 0 &&
                    styleName.indexOf(':') < 0 &&
                    !styleNames.contains(styleName)) {

                    styleNames.add(styleName);
                }
            }
        }

        return styleNames;
    }

}
