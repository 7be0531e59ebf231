/*
 * Detects a missing page title over an overall pass: check records when a title element goes by,
 * and checkDocument, run after the elements, reports the page titles check when none was seen. The
 * seen flag carries state between the two methods and is cleared only on the path that reports
 * nothing.
 */
package app.editor;

import com.lorvoria.editlive.java2.config.ConfigItem;
import com.lorvoria.editlive.model.DocumentManager;

import java.nio.charset.Charset;
import java.util.Collections;
import java.util.List;

import javax.swing.text.BadLocationException;
import javax.swing.text.Element;
import javax.swing.text.html.HTML;

/** Checks that the page has a title (for whole doc checks) */
public final class TitleChecker implements AccessibilityChecker {

    private boolean titleSeen;

    @Override
    public final List<AccessibilityIssue> check(Element el, DocumentManager document, Charset charset, boolean overall)
        throws BadLocationException {
        if (document.getElementInfo(el).getTag() == HTML.Tag.TITLE && overall) {
            titleSeen = true;
        }
        return Collections.emptyList();
    }

    @Override
    public final List<AccessibilityIssue> checkDocument(DocumentManager document, boolean overall)
        throws BadLocationException {
        if (!titleSeen && overall) {
            final AccessibilityCheck pageTitle = WcagAChecks.createPageTitles();
            // The issue is anchored at the document's end position with no element attached.
            return Collections.singletonList(AccessibilityIssue.of(document.getDocument().getEndPosition(), null, pageTitle));
        }
        else {
            // Clearing readies the flag for the next pass; after an issue it is already false.
            titleSeen = false;
            return Collections.emptyList();
        }
    }

    @Override
    public final void configure(ConfigItem config) {
    }


}
