/*
 * Runs the list markup check on ul, ol and dl elements and the heading structure check on
 * blockquote elements. At document level it passes one combined list to runChecksAt with no
 * element or position: the color-only check, then the all-image-alt checks and the full AA and
 * Section 508 sets.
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

/** Highlights a few rules for lists/BlockQuotes */
public final class ListChecker implements AccessibilityChecker {

    @Override
    public final List<AccessibilityIssue> check(Element el, DocumentManager document, Charset charset, boolean overall)
        throws BadLocationException {
        final HTML.Tag tag;
        if ((tag = document.getElementInfo(el).getTag()) == HTML.Tag.UL ||
            tag == HTML.Tag.OL ||
            tag == HTML.Tag.DL) {
            return WcagAChecks.createListMarkup().checkElement(el);
        }
        else if (tag == HTML.Tag.BLOCKQUOTE) {
            return WcagAChecks.createHeadingStructure().checkElement(el);
        }
        return Collections.emptyList();
    }

    @Override
    public final List<AccessibilityIssue> checkDocument(DocumentManager document, boolean overall)
        throws BadLocationException {
        // The color-only check is wrapped so that it joins the list only when overall is true,
        // leaving one entry or none ahead of the other groups.
        return AccessibilityCheck.runChecksAt(null, null, 
                                              ListConcat.concat(Maybe.ofIf(WcagAChecks.createColorOnly(), overall).toList(), 
                                                                WcagAChecks.createAllImageAlt(),
                                                                WcagAaChecks.createAll(),
                                                                Section508Checks.createAll()));
    }

    @Override
    public final void configure(ConfigItem config) {
    }


}
