/*
 * Looks for missing alt text on images, image inputs, applets, areas and objects. Each failure
 * goes through issuesFor, which turns the configured empty-alt policy into the issue severity. The
 * policy is set by configure and stays null until then, which counts as neither "none" nor "warn".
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
 * Checks for images which don't have any alt-text.
 */
public final class ImageAltChecker implements AccessibilityChecker {

    /**
     * Holds the emptyImageAlt setting. "none" accepts blank image alt text, "warn" lowers issues
     * to warnings, and any other value gives errors.
     */
    private String altPolicy;

    public List<AccessibilityIssue> check(final Element elem, final DocumentManager dm, Charset charset, boolean preview) throws BadLocationException {
        HTML.Tag tag = dm.getElementInfo(elem).getTag();
        if (tag == HTML.Tag.IMG) {
            final Object altAttr = elem.getAttributes().getAttribute(HTML.Attribute.ALT);
            // A missing alt is always reported. A blank one, such as two spaces, is reported
            // unless the policy is none.
            if (altAttr == null) {
                return issuesFor(elem);
            } else if (altAttr.toString().trim().isEmpty() && !"none".equalsIgnoreCase(altPolicy)) {
                // empty alt but policy is not none
                return issuesFor(elem);
            }
        } else if (tag == HTML.Tag.INPUT && "image".equalsIgnoreCase(String.valueOf(elem.getAttributes().getAttribute(HTML.Attribute.TYPE)))) {
            // String.valueOf turns a missing type into "null", so only inputs whose type is image
            // reach this branch.
            return checkAltText(elem);
        } else if (tag == HTML.Tag.APPLET) {
            return checkAltText(elem);
        } else if (tag == HTML.Tag.AREA) {
            return checkAltText(elem);
        } else if (tag == HTML.Tag.OBJECT) {
            // Object elements keep alt among their parameters, read with the given charset. A
            // missing or blank value is reported whatever the policy.
            String altValue = (String) ObjectTagConverter.readObjectParams(null, elem, charset, null).get(HTML.Attribute.ALT);
            if (altValue == null || altValue.trim().isEmpty()) {
                return issuesFor(elem);
            }
        }
        return Collections.emptyList();
    }

    private List<AccessibilityIssue> checkAltText(Element elem) throws BadLocationException {
        Object alt = elem.getAttributes().getAttribute(HTML.Attribute.ALT);
        // Unlike img, only an exactly empty alt fails here, so an alt of only spaces passes.
        if (alt == null || "".equals(alt)) {
            return issuesFor(elem);
        } else {
            return Collections.emptyList();
        }
    }

    private List<AccessibilityIssue> issuesFor(Element elem) throws BadLocationException {
        // For example, a policy of "Warn" gives WARNING because the compare ignores case, while
        // null or "none" gives ERROR.
        ErrorLevel status = "warn".equalsIgnoreCase(altPolicy) ? ErrorLevel.WARNING : ErrorLevel.ERROR;
        return AccessibilityCheck.runChecks(elem, WcagAChecks.createImageAlt(status), Section508Checks.createWithLevel(status));
    }

    public List<AccessibilityIssue> checkDocument(DocumentManager dm, boolean preview) throws BadLocationException {
        // don't care
        return Collections.emptyList();
    }

    public void configure(ConfigItem item) {
        altPolicy = item.getSettingFromFirstChildItem("accessibilityChecks", "emptyImageAlt");
    }

}
