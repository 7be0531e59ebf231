/*
 * Connects the editor to the external equation dialog: insertNew and editExisting load the
 * library, and openEditor gathers any existing MathML from the caret element, resolves a key and
 * opens the dialog with a fresh instance as its listener. On completion sendMathMl inserts either
 * the raw MathML or an img whose src points at a rendered image file and whose mathml attribute
 * carries the encoded source, as chosen by configuration read when the dialog opened.
 */
package app.editor;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.common.EditorController;
import com.lorvoria.editlive.common.TextEvent;
import com.lorvoria.editlive.java2.config.ConfigSettings;

import java.awt.Component;
import java.io.File;
import java.io.IOException;

import javax.swing.JOptionPane;
import javax.swing.text.AttributeSet;
import javax.swing.text.Element;
import javax.swing.text.html.HTML;

public class MathMlEditorAction {

    private static final Log log = LogFactory.getLog(MathMlEditorAction.class);
    private final EditorController editor;
    private Component parentComponent;
    private boolean renderAsImage;
    private ConfigSettings config;
    private License license;
    private final MathMlImageRenderer renderer;

    private MathMlEditorAction(final EditorController controller, final License license,
                               final ConfigSettings config, final MathMlImageRenderer renderer) {
        this.editor = controller;
        this.license = license;
        this.config = config;
        this.renderer = renderer;
    }

    /**
     * Removes each occurrence of the searched id attribute with its quoted value and keeps
     * everything else; the 9 skipped characters are the searched marker. Example: <mi
     * ephoxid="a1">x</mi> becomes <mi >x</mi>.
     */
    static String stripLorvoriaIds(final String mathml) {
        int pos = 0;
        final StringBuilder sb = new StringBuilder(9);
        while (pos < mathml.length() && mathml.indexOf("ephoxid=\"", pos) >= 0) {
            final int lorvoriaEnd;
            final int lorvoriaStart = mathml.indexOf("ephoxid=\"", pos);
            // An unclosed quote gives -1 here, so the loop stops and the rest is copied as it is.
            lorvoriaEnd = mathml.indexOf('\"', lorvoriaStart + 9);
            if (lorvoriaEnd < 0) break;
            sb.append(mathml.substring(pos, lorvoriaStart));
            pos = lorvoriaEnd + 1;
        }
        if (pos < mathml.length()) sb.append(mathml.substring(pos));
        log.debug("MathML: " + sb);
        return sb.toString();
    }

    /**
     * Receives the dialog object from the reflector once it reports completion; empty output
     * inserts nothing. In image mode a failed render is logged and still inserts an img with an
     * empty src, keeping the MathML in its attribute.
     */
    final void sendMathMl(final Object e) {
        String mathml = MathFlowReflector.getFormattedMathMl(e);
        if (mathml == null || mathml.isEmpty()) return;
        if (renderAsImage) {
            String fileUrlString = "";
            try {
                File mathImage = renderer.renderToFile(mathml, parentComponent, new MathImageOptions(config));
                editor.scheduleFileRemoval(mathImage);
                fileUrlString = mathImage.toURI().toURL().toString();
            } catch (IOException ioe) {
                log.error("Failed to create MathML Image.", ioe);
            }
            broadcastText(e, "<img src=\"" + fileUrlString + "\" mathml=\"" +
                    UrlEncoder.encodeString(mathml, editor.getEffectiveCharset()) + "\" >");
            return;
        }
        broadcastText(e, mathml);
    }

    /**
     * URL-encodes the text with the editor's charset and broadcasts it as an insert-HTML custom
     * action.
     */
    private void broadcastText(final Object e, final String text) {
        editor.eventBroadcaster.broadcastEvent(new TextEvent(e, TextEvent.CUSTOM_ACTION, UrlEncoder.encodeString(text, editor.getEffectiveCharset()), TextEvent.CustomAction.INSERT_HTML_ACTION));
    }

    /**
     * Edits the element under the caret; openEditor reads its mathml attribute or custom tag.
     */
    public static void editExisting(final EditorController editor, final EditLivePane pane) {
        if (MathFlowReflector.ensureLoaded(editor, true))
            openEditor(editor, pane, ((EditorCaret)pane.getCaret()).getDotElement());
        else log.error("No MathML editors available");
    }

    public static void insertNew(final EditorController editor, final EditLivePane pane) {
        if (MathFlowReflector.ensureLoaded(editor, true)) openEditor(editor, pane, null);
        else log.error("No MathML editors available");
    }

    /**
     * Each call builds a new handler carrying editor, license, config and a renderer keyed with
     * the composer key. The finally block restores the default cursor even when loading fails, and
     * the IllegalStateException then reaches the caller.
     */
    private static void openEditor(final EditorController editor, final EditLivePane pane, Element el) {
        MathMlImageRenderer renderer = new MathMlImageRenderer(
                MathFlowReflector.getComposerKey(editor.getLicence(), editor.getConfig()));
        MathMlEditorAction handler = new MathMlEditorAction(editor, editor.getLicence(), editor.getConfig(), renderer);
        try {
            handler.editor.eventBroadcaster.broadcastSimpleEvent(TextEvent.WAIT_CURSOR_ACTION);
            if (!MathFlowReflector.ensureLoaded(handler.editor, true))
                throw new IllegalStateException("No MathML Editors available.");
        } finally {
            handler.editor.eventBroadcaster.broadcastSimpleEvent(TextEvent.DEFAULT_CURSOR_ACTION);
        }
        // These must be set before showEditor, which may call back into sendMathMl.
        handler.renderAsImage = handler.config.isCreateEquationImage();
        handler.parentComponent = pane;
        String mathMl = null;
        if (el != null) {
            final String content;
            final AttributeSet as = el.getAttributes();
            final Object mathContentAtt = as.getAttribute("mathml");
            // Without a mathml attribute the content comes from a custom tag looked up by the
            // element's id; a missing id attribute leaves no content.
            if (mathContentAtt == null) {
                final Object idAtt = as.getAttribute(HTML.Attribute.ID);
                final String ncTag = (idAtt == null) ? null : handler.editor.getTagConfig()
                        .getCustomTags().get(idAtt.toString());
                // For a custom tag named x this yields just "<x>" as the starting content.
                content = (ncTag == null) ? null : ("<" + ncTag + '>');
            }
            else {
                // The attribute is decoded with the editor's charset before ids are stripped.
                content = UrlEncoder.decodeForm((String)mathContentAtt, handler.editor.getEffectiveCharset());
            }
            mathMl = (content == null) ? null : MathMlEditorAction.stripLorvoriaIds(content);
        }
        log.debug("Attempting to use Equation Editor integration.");
        final String key = MathFlowReflector.getEditorKey(handler.license, handler.config);
        // A null key means neither configuration nor license permits the editor, so an error
        // dialog is shown and nothing opens.
        if (key == null) {
            log.error("MathML is not included in the currently active license: " + handler.license
                    + "\nCheck that eqEditor=\"true\" is included in the license element and that the equation editor "
                    + "option was chosen when purchasing.");
            JOptionPane.showMessageDialog(pane, ResourceStrings.getString(1403),
                    ResourceStrings.getString(68), JOptionPane.ERROR_MESSAGE);
            return;
        }
        final String documentationUrl = handler.config.getEquationDocumentationUrl();
        log.debug("Documentation URL: " + documentationUrl);
        MathFlowReflector.showEditor(ComponentSetup.getParentFrame(pane), mathMl, key, handler, documentationUrl);
    }

    /**
     * Looks only at the element at the caret; a null element is not MathML.
     */
    public static boolean isMathMlElement(final EditLivePane pane) {
        final Element dotEl = ((EditorCaret)pane.getCaret()).getDotElement();
        if (dotEl == null) return false;
        final AttributeSet dotAtts = dotEl.getAttributes();
        final Object dotType = dotAtts.getAttribute(AttributeSet.NameAttribute);
        // An element counts as MathML when it is the math element itself or an img that carries a
        // mathml attribute.
        return dotType == ExtraHtmlTag.elMath || (dotType == HTML.Tag.IMG &&
                                                   dotAtts.getAttribute("mathml") != null);
    }
}
