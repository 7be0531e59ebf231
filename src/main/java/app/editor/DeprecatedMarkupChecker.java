/*
 * Picks accessibility checks by what each element is: blink or marquee content runs, script
 * elements, a refresh meta with no ';' in its content, and object, applet or GIF/PNG image
 * elements. Each matched branch returns the issues its checks give. Anything else, and the
 * whole-document pass, yields an empty list. The overall flag limits script checks to elements
 * inside body and is required for the refresh check.
 */
package app.editor;

import com.lorvoria.editlive.java2.config.ConfigItem;
import com.lorvoria.editlive.model.DocumentManager;
import com.lorvoria.editlive.model.ElementInfo;

import java.nio.charset.Charset;
import java.util.Collections;
import java.util.List;

import javax.swing.text.BadLocationException;
import javax.swing.text.Element;
import javax.swing.text.html.HTML;

/** Checks deprecated elements as well as unreasonable timing of elements (timed refresh and blink) */
public final class DeprecatedMarkupChecker implements AccessibilityChecker {

    @Override
    public final List<AccessibilityIssue> check(Element el, DocumentManager document, Charset charset, boolean overall)
        throws BadLocationException {
        
        final ElementInfo info = document.getElementInfo(el);
        final HTML.Tag tag = info.getTag();
        // Blink runs get both the interruption check and rule J; marquee runs below get only rule
        // J.
        if (tag == HTML.Tag.CONTENT && 
            el.getAttributes().getAttribute(document.getDeclaredCustomTag("blink")) != null) {
            return AccessibilityCheck.runChecks(el, WcagAChecks.createInterruptions(), Section508Checks.createRuleJ());
        } else if (tag == HTML.Tag.CONTENT &&
            el.getAttributes().getAttribute(document.getDeclaredCustomTag("marquee")) != null) {
            return AccessibilityCheck.runChecks(el, Section508Checks.createRuleJ());
        } else if (info.isScriptTag()) {
        	// Outside an overall pass every script element is checked; in an overall pass only
        	// those with a body ancestor are, so scripts in head are skipped.
        	if (!overall || document.getElementNavigator(el).getAncestorWithTag(HTML.Tag.BODY) != null) {
                return AccessibilityCheck.runChecks(el, WcagAChecks.createPauseStop() );
        	}
        } else if (overall && tag == HTML.Tag.META &&
            "refresh".equalsIgnoreCase((String) el.getAttributes().getAttribute(HTML.Attribute.HTTPEQUIV))) {
            final String content;
            // Content with no ';', such as "30", is a timed refresh with no target URL and is
            // flagged; "0; url=next.html" contains ';' and passes, as does no match at all.
            if ((content = (String) el.getAttributes().getAttribute(HTML.Attribute.CONTENT)) == null ||
                content.indexOf(';') < 0) {
                return WcagAChecks.createTimingAdjustable().checkElement(el);
            }
        }
        else {
            // Reached only when no earlier condition matched; a script or refresh meta that failed
            // its inner test returns empty without coming here.
            if (tag == HTML.Tag.OBJECT || tag == HTML.Tag.APPLET)  {
                return WcagAChecks.createNoTiming().checkElement(el);
            } else if (tag == HTML.Tag.IMG) {
                final String src;
                // String.valueOf turns a missing src into "null", which matches neither suffix;
                // the test is case-sensitive, so ".GIF" is not caught.
                if ((src = String.valueOf(el.getAttributes().getAttribute(HTML.Attribute.SRC))).endsWith(".gif") ||
                    src.endsWith(".png")) {
                    return Section508Checks.createRuleJError().checkElement(el);
                }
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
