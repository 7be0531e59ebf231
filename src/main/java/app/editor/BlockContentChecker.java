/*
 * Watches the element stream for heading tags. At document end, if none was seen, it runs two
 * checks against the end position. The root HTML element clears the flag, so one instance can
 * serve successive documents.
 */
package app.editor;

import com.lorvoria.editlive.common.ElementUtils;
import com.lorvoria.editlive.java2.config.ConfigItem;
import com.lorvoria.editlive.model.DocumentManager;

import java.nio.charset.Charset;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.Element;
import javax.swing.text.html.HTML;

/**
 * Reports document-level issues when no heading tag was found in the document.
 */
public final class BlockContentChecker implements AccessibilityChecker {

    /**
     * Set by any heading tag, and false until one is seen.
     */
    private boolean hasBlock;

    public BlockContentChecker() {
        super();
    }

    public List<AccessibilityIssue> check(Element elem, DocumentManager dm, Charset charset, boolean preview) throws BadLocationException {
        HTML.Tag tag = dm.getElementInfo(elem).getTag();
        if (tag == HTML.Tag.HTML) {
            // The root element arrives first and clears any result left from a previous document.
            this.hasBlock = false;
        } else if (ElementUtils.isHeadingTag(tag)) {
            this.hasBlock = true;
        }
        return Collections.emptyList();
    }

    public List<AccessibilityIssue> checkDocument(DocumentManager dm, boolean preview) throws BadLocationException {
        if (hasBlock) {
            return Collections.emptyList();
        } else {
            Document doc = dm.getDocument();
            AccessibilityCheck[] checks = {WcagAChecks.createTableHeaders(), WcagAaChecks.createHeadingsLabels()};
            // No element is passed, so issues carry only the end position. For example, a document
            // made only of paragraphs yields whatever the table-headers and headings-labels checks
            // produce there.
            return AccessibilityCheck.runChecksAt(null, doc.getEndPosition(), Arrays.asList(checks));
        }
    }

    public void configure(ConfigItem item) {
    }

}
