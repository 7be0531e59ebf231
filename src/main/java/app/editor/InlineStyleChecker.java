/*
 * Reports styling once per instance: the first element found to carry styling runs the sensory
 * cues check and Section 508 rule D, and the reported flag then silences every later call. Styling
 * is detected from the html element when the document has any styles, a link with rel stylesheet,
 * a style element, or attribute text containing " style=". In an overall pass only elements under
 * body are examined. Nothing here clears the flag, so one instance reports at most once in its
 * lifetime.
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

/** Checks for stylesheets, style elements and inline styles; reports only once */
public final class InlineStyleChecker
    implements AccessibilityChecker
{

    /**
     * Set on the first report; while true, check returns empty at once.
     */
    private boolean reported;

    @Override
    public final List<AccessibilityIssue> check(final Element el, final DocumentManager document, Charset charset, boolean overall)
        throws BadLocationException
    {
        if(reported) {
            return Collections.emptyList();
        }
        if(!overall || document.getElementNavigator(el).getAncestorWithTag(HTML.Tag.BODY) != null) {
            final HTML.Tag tag;
            boolean embeddedStyleFound = false;
            if((tag = document.getElementInfo(el).getTag()) == HTML.Tag.HTML) {
                embeddedStyleFound = !document.getStyles().isEmpty();
            } else if (tag == HTML.Tag.LINK &&
                       "stylesheet".equalsIgnoreCase(String.valueOf(el.getAttributes().getAttribute(HTML.Attribute.REL)))) {
                embeddedStyleFound = true;
            }
            else if(tag == HTML.Tag.STYLE)  {
                embeddedStyleFound = true;
            } 
            else if (document.getElementInfo(el).getAttributesAsString().contains(" style=")) {
                //element has inline css
                embeddedStyleFound = true;    
            }
                   
            if(embeddedStyleFound) { 
                reported = true;
                return AccessibilityCheck.runChecks(el, 
                                                    WcagAChecks.createSensoryCues(),
                                                    Section508Checks.createRuleD());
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
