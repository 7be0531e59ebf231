/*
 * Runs Section 508 rule B against every element whose tag is object and returns its issues; any
 * other element, and the whole-document pass, gives an empty list. No state is kept and configure
 * reads nothing.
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

/** Checks that object elements are made accessible. */
public final class ObjectChecker implements AccessibilityChecker {

    @Override
    public final List<AccessibilityIssue> check(Element el, DocumentManager document, Charset charset, boolean overall)
        throws BadLocationException {
        // Applets and other embeds do not match; only the OBJECT tag does.
        if (document.getElementInfo(el).getTag() == HTML.Tag.OBJECT) {
            return Section508Checks.createRuleB().checkElement(el);
        }
        return Collections.emptyList();
    }

    @Override
    public final List<AccessibilityIssue> checkDocument(DocumentManager document, boolean overall)
        throws BadLocationException {
        return Collections.emptyList();
    }

    @Override
    public final void configure(ConfigItem config) {
    }


}
