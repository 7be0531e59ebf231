/*
 * Shared section-editing helpers: the logger and missing-tag debug action used by both section
 * tasks, a factory for the listener that dispatches them, and removeSection, which unwraps a
 * section while keeping its contents. removeSection first climbs through outer sections that cover
 * exactly the same range. It then serialises the section's contents with extractHtml, deletes the
 * section's range, reinserts the HTML at the caret, and turns IMPLIED neighbours into P
 * paragraphs. A null result from extractHtml stops the work before anything is deleted.
 */
package app.editor;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.common.EditorController;
import com.lorvoria.editlive.common.ElementUtils;
import com.lorvoria.editlive.common.EventListener;
import com.lorvoria.editlive.java2.editor.EditLiveWriter;
import com.lorvoria.editlive.java2.editor.Editor;
import com.lorvoria.editlive.java2.editor.EditorDocument;
import com.lorvoria.editlive.java2.editor.OperationDocumentModifier;
import com.lorvoria.editlive.model.html.SectionTag;

import java.io.StringWriter;
import java.util.Collections;
import java.util.LinkedList;

import javax.swing.text.BadLocationException;
import javax.swing.text.Element;
import javax.swing.text.StyleConstants;
import javax.swing.text.html.HTML;

public final class SectionEditing {

    static final Log log = LogFactory.getLog(SectionEditing.class);
    
    /**
     * Bound with a null argument; it logs at debug level and is run by both section tasks when the
     * event lacks a SectionTag.
     */
    static final ThunkAction missingTagTask = Partials.bindConsumerThunk (
              com.lorvoria.apache.commons.logging.ThrowableConsumer.forDebug(log, "Section API called with no SectionTag instance. Defaulting to div."), 
              null);

    /**
     * Private constructor: the class is used only through its static members.
     */
    private SectionEditing() {}

    public static EventListener createListener(final Editor.Context editor, final EditorController editorController) {
        return new SectionEventListener(editor, editorController);
    }

    static void removeSection(Element section, final HTML.Tag tag, final Editor.Context editorState, final EditorController ec) {

        final EditorDocument document = editorState.getEditorPane().getLorvoriaDocument();

        String tagName = tag.toString();

        // Climb through enclosing sections that cover exactly the same range
        while (true) {
            final Element child = section;
            final Element outerSection = section.getParentElement();
            // Stops when the parent is not a section or its range differs; an inner section at
            // 5..20 inside an outer section at 5..20 climbs, an outer one at 3..20 stops it.
            if (!(SectionTag.isSection(ElementUtils.getTag(outerSection))
              && outerSection.getStartOffset() == child.getStartOffset()
              && outerSection.getEndOffset() == child.getEndOffset())) {
                break;
            }
            final Element enclosing = section.getParentElement();
            final HTML.Tag parentTag = ElementUtils.getTag(enclosing);
            // The inner element takes the enclosing tag as its name and tagName follows it, then
            // the loop moves up to the enclosing element.
            document.setElementAttributes(section, AttributeCopier.of(StyleConstants.NameAttribute, parentTag), Collections.emptyList());
            tagName = parentTag.toString();
            section = enclosing;
        }

        final EditLivePane editorPane = editorState.getEditorPane();
        final OperationDocumentModifier documentModifier = editorState.getDocumentModifier();

        final EditorDocument epaneDocument = editorPane.getLorvoriaDocument();
        final Element parent = section.getParentElement();
        // Parent and index are taken before removal so the neighbours can still be found after the
        // reinsert.
        final int sectionIndex = ElementUtils.getIndexInParent(section);

        final String sectionHtml = SectionEditing.extractHtml(section, tagName, epaneDocument, ec);
        if (sectionHtml == null) {
            editorState.refresh();
            return;
        }

        if (log.isDebugEnabled()) {
            log.debug("Removing " + tagName + " with contents: " + sectionHtml);
        }

        try {

            int offset = section.getStartOffset();
            int end = section.getEndOffset();

            // When remove returns false, the caret is moved to the old end offset before the HTML
            // is inserted.
            boolean hasStartBoundary = !documentModifier.remove(offset, end);

            if (hasStartBoundary) {
                editorPane.setCaretPosition(end);
            }

            // The first child's tag chooses the tag for the insert, with IMPLIED mapped to P.
            HTML.Tag topLevelTag = ElementUtils.getTag(section.getElement(0));
            topLevelTag = topLevelTag == HTML.Tag.IMPLIED ? HTML.Tag.P : topLevelTag;

            offset = editorPane.getCaretPosition();
            documentModifier.insertHtml(offset, sectionHtml, topLevelTag, section.getParentElement());

            // Neighbours are looked up at index minus one and plus one in the parent after the
            // reinsert; any that are IMPLIED become P.
            if (sectionIndex > 0) {
                normalizeImplied(epaneDocument, parent.getElement(sectionIndex - 1));
            }
            if (sectionIndex + 1 < parent.getElementCount()) {
                normalizeImplied(epaneDocument, parent.getElement(sectionIndex + 1));
            }
            // Moves the caret back one from where insertHtml left it.
            editorPane.setCaretPosition(editorPane.getCaretPosition() - 1);
        } catch (BadLocationException e) {
            log.error("Unable to remove " + tagName, e);
        }

        editorState.refresh();
    }

    /**
     * Only an IMPLIED element is renamed to P; any other tag is left as it is.
     */
    private static void normalizeImplied(final EditorDocument document, final Element section) {

        if (ElementUtils.getTag(section) == HTML.Tag.IMPLIED) {
            final AttributeSetImpl paragraphAttributes = new AttributeSetImpl();
            paragraphAttributes.addAttribute(StyleConstants.NameAttribute, HTML.Tag.P);

            document.setElementAttributes(section, paragraphAttributes, null);
        }
    }
    
    /**
     * Returns the body HTML for the section's range with the tag name added to its ancestor chain.
     * On any failure it returns null, so the caller leaves the section in place.
     */
    private static String extractHtml(final Element section, final String tagName, final EditorDocument document, final EditorController ec) {
    
        final int start = section.getStartOffset();
        final int end = section.getEndOffset();
    
        // Each IMPLIED child becomes a P before the range is written out.
        for (int k = 0; k < section.getElementCount(); k++) {
            normalizeImplied(document, section.getElement(k));
        }
    
        try {
            
            final StringWriter sw = new StringWriter();
            // Writes the section's range as end minus start characters from its start offset.
            EditLiveWriter.create(sw, document, start, end - start, ec.getConfig(), Maybe.empty()).write();
            
            final String extractedBody = sw.toString();
            
            final String convertedHtml = new HtmlConverter(ec).serialize(extractedBody);
            
            // The section's ancestor names, with the section's own tag name added last, are passed
            // to extractBody.
            final LinkedList requiredAncestorNames = EditLiveWriter.ancestorNames(section);
            requiredAncestorNames.add(tagName);
            
            return EditLiveWriter.extractBody(convertedHtml, requiredAncestorNames);
        }
        catch (final Exception exc) {
            log.error("Failed to find currently selected text.", exc);
            return null;
        }
    
    }

}
