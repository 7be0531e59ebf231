/*
 * Runs two checks on each audio element and returns nothing for any other tag. It holds no state,
 * so checkDocument and configure have nothing to do.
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
 * Checks audio elements only; it keeps no state and has no settings.
 */
public final class FrameTitleChecker implements AccessibilityChecker {

    public List<AccessibilityIssue> check(Element elem, DocumentManager dm, Charset charset, boolean preview) throws BadLocationException {
        HTML.Tag tag = dm.getElementInfo(elem).getTag();
        if (tag == ExtraHtmlTag.audio) {
            // The tag is compared by identity with ExtraHtmlTag.audio, so only elements whose
            // element info reports that exact tag object match.
            return AccessibilityCheck.runChecks(elem, WcagAChecks.createAudioOnly(), WcagAChecks.createTextResize());
        } else {
            return Collections.emptyList();
        }
    }

    public List<AccessibilityIssue> checkDocument(DocumentManager dm, boolean preview) throws BadLocationException {
        // don't care
        return Collections.emptyList();
    }

    public void configure(ConfigItem item) {
    }

}
