/*
 * Flags scripting tied to elements: object, applet and script elements get Section 508 rules L and
 * M, while other elements are scanned for nine mouse and key event handler attributes. A handler
 * counts whether it is set on the element itself or on the anchor or span attribute sets nested in
 * its attributes. In an overall pass only elements with a body ancestor are examined; otherwise
 * all are. The first handler found ends the scan and returns the keyboard check's issues.
 */
package app.editor;

import com.lorvoria.editlive.java2.config.ConfigItem;
import com.lorvoria.editlive.model.DocumentManager;
import com.lorvoria.editlive.model.ElementInfo;

import java.nio.charset.Charset;
import java.util.Collections;
import java.util.List;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Element;
import javax.swing.text.html.HTML;

/**
 * Looks for script that is embedded into the HTML opening tags (as opposed to inside a script tag, or perhaps specified in the css of the document)
 */
public final class InlineScriptChecker
    implements AccessibilityChecker
{

    @Override
    public final List<AccessibilityIssue> check(Element el, DocumentManager document, Charset charset, boolean overall)
        throws BadLocationException
    {
        if(!overall || document.getElementNavigator(el).getAncestorWithTag(HTML.Tag.BODY) != null) {
            final ElementInfo info;
            final HTML.Tag tag;
            // tag and info are assigned inside the condition so the later tests reuse them without
            // a second lookup.
            if((tag = (info = document.getElementInfo(el)).getTag()) == HTML.Tag.OBJECT || tag == HTML.Tag.APPLET || info.isScriptTag()) {
                return AccessibilityCheck.runChecks(el, new AccessibilityCheck[] { Section508Checks.createRuleL(), Section508Checks.createRuleM() });
            } else {
                // Handler names are matched exactly as written, all in lower case.
                final String ops[] = {
                    "onclick", "onmousedown", "onmouseup", "onmouseover", "onmouseout", "onkeyup", "onkeydown", "onkeypress", "ondblclick"
                };
                final AttributeSet attrs = el.getAttributes();
                for(final String op : ops) {
                    // the handler may sit on the element itself or on its link/span attributes
                    final AttributeSet linkAttrs;
                    final AttributeSet spanAttrs;
                    // && binds tighter than ||, so each nested set is fetched and tested for null
                    // before its handler is looked up; a missing anchor or span set just moves on
                    // to the next alternative.
                    if(attrs.getAttribute(op) != null || 
                       (linkAttrs = (AttributeSet) attrs.getAttribute(HTML.Tag.A)) != null && linkAttrs.getAttribute(op) != null || 
                       (spanAttrs = (AttributeSet) attrs.getAttribute(HTML.Tag.SPAN)) != null && spanAttrs.getAttribute(op) != null) {
                        return WcagAChecks.createKeyboard().checkElement(el);
                    }
                }
            }
        }
        return Collections.emptyList();
    }

    @Override
    public final List<AccessibilityIssue> checkDocument(DocumentManager document, boolean overall)
        throws BadLocationException
    {
        return Collections.emptyList();
    }

    @Override
    public final void configure(ConfigItem config)
    {
    }

}
