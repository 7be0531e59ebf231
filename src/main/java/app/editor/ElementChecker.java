package app.editor;

import com.lorvoria.editlive.java2.config.ConfigItem;
import com.lorvoria.editlive.model.DocumentManager;

import java.nio.charset.Charset;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.swing.text.BadLocationException;
import javax.swing.text.Element;
import javax.swing.text.html.HTML;

/**
 * Checks a FORM element (or, made with other tags, those form controls): its controls need labels
 * or instructions (WCAG 3.3.2), and it must be usable with assistive technology (Section 508
 * rule n). Both are left to the author to confirm.
 */
public class ElementChecker implements AccessibilityChecker {

    private final List<HTML.Tag> tags;

    public ElementChecker() {
        this(HTML.Tag.FORM);
    }

    /**
     * Other tags, such as single form controls, can be chosen only inside the package.
     */
    ElementChecker(final HTML.Tag... tags) {
        this.tags = Arrays.asList(tags);
    }

    public List<AccessibilityIssue> check(final Element elem, final DocumentManager dm, final Charset charset, final boolean preview) throws BadLocationException {
        // Matched on the tag the document manager reports for the element.
        final HTML.Tag tag = dm.getElementInfo(elem).getTag();
        if (tags.contains(tag)) {
            // Runs the error identification check and the default Section 508 checks on the
            // matching element.
            return AccessibilityCheck.runChecks(elem, WcagAChecks.createErrorIdentification(), Section508Checks.createDefault());
        }
        // Any other tag gives no issues, as an immutable empty list.
        return Collections.emptyList();
    }

    /**
     * No whole-document checks. Issues come only from check on each element.
     */
    public List<AccessibilityIssue> checkDocument(final DocumentManager dm, final boolean preview) {
        return Collections.emptyList();
    }

    /**
     * Takes no configuration. The tags are fixed by the constructor.
     */
    public void configure(final ConfigItem item) {
    }
}
