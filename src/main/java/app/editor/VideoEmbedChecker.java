/*
 * Flags embed elements whose custom embed-type attribute equals the video embed type's label and
 * runs caption, audio description, real-time caption and audio description checks on them.
 * Everything else, and the document pass, returns an empty list; no state is kept.
 */
package app.editor;

import com.lorvoria.editlive.java2.config.ConfigItem;
import com.lorvoria.editlive.model.DocumentManager;

import java.nio.charset.Charset;
import java.util.Collections;
import java.util.List;

import javax.swing.text.BadLocationException;
import javax.swing.text.Element;

/** Checks that embedded videos are made accessible. */
public final class VideoEmbedChecker implements AccessibilityChecker {

    @Override
    public final List<AccessibilityIssue> check(Element el, DocumentManager document, Charset charset, boolean overall)
        throws BadLocationException {
        final boolean isEmbed = EmbedElements.isEmbed(el);
        final Object customEmbedType = el.getAttributes().getAttribute("data-lorvoria-embed");
        // equals is called on the label, so a missing attribute (null) fails the match instead of
        // throwing.
        if (isEmbed && EmbedType.VIDEO.label().equals(customEmbedType)) {
            return AccessibilityCheck.runChecks(el, WcagAChecks.createCaptions(), WcagAChecks.createAudioDescriptions(),
                                                WcagAaChecks.createRealTimeCaptions(), WcagAaChecks.createAudioDescription());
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
