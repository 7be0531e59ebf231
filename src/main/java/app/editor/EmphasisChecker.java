package app.editor;

import com.lorvoria.editlive.java2.config.ConfigItem;
import com.lorvoria.editlive.model.DocumentManager;

import java.nio.charset.Charset;
import java.util.Collections;
import java.util.List;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Element;
import javax.swing.text.html.HTML;

/** Flags bold and italic text */
public final class EmphasisChecker implements AccessibilityChecker {

    @Override
    public final List<AccessibilityIssue> check(Element el, DocumentManager document, Charset charset, boolean overall)
        throws BadLocationException {
        if (document.getElementInfo(el).getTag() == HTML.Tag.CONTENT) {
            final AttributeSet attrs = el.getAttributes();
            // A run that is both bold and italic still runs the check once, since the test stops
            // at the first match.
            if (attrs.getAttribute(HTML.Tag.B) != null || attrs.getAttribute(HTML.Tag.I) != null) {
                return WcagAChecks.createFormLabels().checkElement(el);
            }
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
