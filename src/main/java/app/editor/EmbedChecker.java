/*
 * Flags elements whose tag is the extra video tag and returns the issues from the four checks
 * passed to runChecks. Every other element, and the whole-document pass, returns an empty list. No
 * state is kept between calls and configure reads nothing.
 */
package app.editor;

import com.lorvoria.editlive.java2.config.ConfigItem;
import com.lorvoria.editlive.model.DocumentManager;

import java.nio.charset.Charset;
import java.util.Collections;
import java.util.List;

import javax.swing.text.BadLocationException;
import javax.swing.text.Element;

/** Checks that video elements are made accessible. */
public final class EmbedChecker implements AccessibilityChecker {

    @Override
    public final List<AccessibilityIssue> check(Element el, DocumentManager document, Charset charset, boolean overall)
        throws BadLocationException {
        // Matches tags equal to ExtraHtmlTag.video and runs the same four checks as
        // VideoEmbedChecker.
        if (document.getElementInfo(el).getTag() == ExtraHtmlTag.video) {
            return AccessibilityCheck.runChecks(el, WcagAChecks.createCaptions(), WcagAChecks.createAudioDescriptions(),
                                                WcagAaChecks.createRealTimeCaptions(), WcagAaChecks.createAudioDescription());
        }
        return Collections.emptyList();
    }

    @Override
    public final List<AccessibilityIssue> checkDocument(DocumentManager document, boolean overall)
        throws BadLocationException {
        // No document-level check exists; all findings come from per-element calls.
        return Collections.emptyList();
    }

    @Override
    public final void configure(ConfigItem config) {
    }


}
