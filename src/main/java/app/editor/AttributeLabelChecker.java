/*
 * Pairs content runs carrying a given inline tag with form controls across successive check calls.
 * The first tagged run is held as pending, and input or textarea elements record that a control
 * was seen. The pending run ends either at the next element without the tag or at checkDocument.
 * Because this state lives in fields, calls must arrive in document order, with checkDocument
 * last.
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

/**
 * Keeps the first content element carrying the given attribute pending and reports an issue when it is not
 * followed by a form control.
 */
public final class AttributeLabelChecker implements AccessibilityChecker {

    /**
     * The inline tag is looked up as an attribute key on content elements, which is where Swing's
     * HTML model stores character-level tags.
     */
    private final HTML.Tag tag;

    private Element pendingElement;
    private boolean hasControl;
    
    public AttributeLabelChecker(final HTML.Tag tag) {
        this.tag = tag;
    }

    public List<AccessibilityIssue> check(final Element elem, final DocumentManager dm, Charset charset, boolean preview) throws BadLocationException {
        // This local shadows the field, which is reached as this.tag.
        HTML.Tag tag = dm.getElementInfo(elem).getTag();
        if (tag == HTML.Tag.CONTENT && elem.getAttributes().getAttribute(this.tag) != null) {
            if (pendingElement == null) {
                // Only the first tagged run is held. Further tagged runs that arrive while one is
                // pending are checked straight away.
                pendingElement = elem;
                hasControl = false;
                // return no errors
                return Collections.emptyList();
            } else {
                return WcagAChecks.createErrorIdentification().checkElement(elem);
            }
        } else if (tag == HTML.Tag.INPUT || tag == HTML.Tag.TEXTAREA) {
            // has a control
            hasControl = true;
            return WcagAChecks.createErrorIdentification().checkElement(elem);
        } else if (tag == HTML.Tag.FORM) {
            return Section508Checks.createDefault().checkElement(elem);
        } else if (pendingElement != null && !hasControl && elem.getAttributes().getAttribute(this.tag) == null) {
            // element with no input, check here ...
            pendingElement = null;
            // An element without the tag, arriving while a run is pending and no control was seen,
            // ends that run. The state is reset and the check runs on this element.
            hasControl = false;
            return WcagAChecks.createErrorIdentification().checkElement(elem);
        }
        return Collections.emptyList();
    }

    public List<AccessibilityIssue> checkDocument(DocumentManager dm, boolean preview) throws BadLocationException {
        // At document end, a run still pending with no control is checked. Otherwise the state is
        // reset so the next document starts clean.
        if (pendingElement != null && !hasControl) {
            // element with no input, check here ...
            return WcagAChecks.createErrorIdentification().checkElement(pendingElement);
        } else {
            pendingElement = null;
            hasControl = false;
            return Collections.emptyList();
        }
    }

    public void configure(ConfigItem item) {
    }

}
