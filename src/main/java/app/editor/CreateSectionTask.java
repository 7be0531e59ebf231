/*
 * Wraps the current selection in a new section element whose tag comes from the triggering event,
 * with div used when the event carries no SectionTag. run accepts pending changes, copies the
 * selected HTML, inserts it wrapped in the tag at the selection end, then deletes the original
 * range. When the copied HTML holds tags, it removes single-character P paragraphs left around the
 * insertion, unless the insertion sits in a list item, section, table cell or lone body child.
 * Last, it puts the caret just before the insertion position and refreshes the editor.
 */
package app.editor;

import com.lorvoria.editlive.common.EditorController;
import com.lorvoria.editlive.common.ElementUtils;
import com.lorvoria.editlive.common.TextEvent;
import com.lorvoria.editlive.java2.editor.Editor;
import com.lorvoria.editlive.java2.editor.EditorDocument;
import com.lorvoria.editlive.java2.editor.OperationDocumentModifier;
import com.lorvoria.editlive.common.EditorTextUtils;
import com.lorvoria.editlive.model.html.SectionTag;

import javax.swing.text.BadLocationException;
import javax.swing.text.Element;
import javax.swing.text.Position;
import javax.swing.text.html.HTML;

final class CreateSectionTask extends ThunkAction {
    
    private TextEvent event;
    private SectionEventListener listener;
    
    CreateSectionTask(final SectionEventListener sel, final TextEvent e) {
        listener = sel;
        event = e;
    }

    @Override
    public final void run() {
        
        // castOrEmpty gives an empty Maybe when the extra object is not a SectionTag, and onEmpty
        // then runs the shared debug-logging action.
        final Maybe tag = TypeCasts.castOrEmpty(event.getExtraObject(), SectionTag.class);
        tag.onEmpty(SectionEditing.missingTagTask);
        
        // An empty Maybe falls back to SectionTag.DIV.
        final HTML.Tag tagType = ((SectionTag) tag.orValue(SectionTag.DIV)).tag;
        
        final Editor.Context editor = listener.editorState;
        final EditorController controller = listener.controller;
        
        final EditLivePane editorPane = editor.getEditorPane();
        final OperationDocumentModifier documentModifier = editor.getDocumentModifier();
        final EditorDocument epaneDocument = editorPane.getLorvoriaDocument();
        
        final String tagName = tagType.toString();
        
        // Get the current text selection HTML
        editor.refresh();
        // Stays empty when nothing is selected, so the insert yields an empty section such as
        // "<div></div>".
        String selectedHTML = "";
        if (editorPane.getSelectionStart() != editorPane.getSelectionEnd()) {
            // The change-accept event goes out before the selected text is read, and only when a
            // selection exists.
            controller.eventBroadcaster.broadcastSimpleEvent(TextEvent.ACCEPT_CHANGE_ACTION);
            selectedHTML = EditorTextUtils.getSelectedText(controller);
            if (SectionEditing.log.isDebugEnabled() && !selectedHTML.isEmpty()) {
                SectionEditing.log.debug("Creating section around HTML: " + selectedHTML);
            }
        }
        
        // Get the range of the selection and insert the section.
        int selStart = editorPane.getSelectionStart();
        int selEnd = editorPane.getSelectionEnd();
        
        // A backward selection can have start after end; for example 10 and 4 become 4 and 10, and
        // smallest and biggest keep these for the later removal.
        final int smallest = Math.min(selStart, selEnd);
        final int biggest = Math.max(selStart, selEnd);
        
        selStart = smallest;
        selEnd = biggest;
        
        // Initialize at the end of the selection
        int currPos = selEnd;
        
        // Insert one position past the end of the selection when both ends
        // lie in the same paragraph and the selection ends at that paragraph's end.
        
        final Element selStartChar = epaneDocument.getCharacterElement(selStart);
        final Element selEndChar = epaneDocument.getCharacterElement(selEnd);
        
        // True when both ends' character elements share one parent, not when only one character is
        // selected.
        final boolean hasSingleCharacter = selStartChar.getParentElement() == selEndChar.getParentElement();
        
        final Element parentElement = selEndChar.getParentElement();
        final int paragraphEnd = parentElement.getEndOffset();
        
        // A paragraph's end offset is exclusive, so its last character sits at end minus one; for
        // a paragraph spanning 0 to 11, a selection ending at 10 makes lastLine true.
        final int newlinePosition = paragraphEnd - 1;
        final boolean atNewline = selEnd == newlinePosition;
        final boolean lastLine = hasSingleCharacter && atNewline;
        
        if (lastLine) {
            // Increment by 1
            currPos++;
        }
        
        try {
            // Positions follow their offsets through the later insert and removal, which the
            // cleanup and caret steps below rely on.
            final Position insertPos = epaneDocument.createPosition(currPos);
            final Position afterPos = epaneDocument.createPosition(currPos - 1);

            // Insert the new section
            final String reformattedContents;
            // When the caret ends in a branch, the paragraph lookup steps back one character from
            // the selection end.
            int paragraphStart = selEnd;
            final EditorCaret lorvoriaCaret = editorPane.getLorvoriaCaret();
            if (lorvoriaCaret.endsInBranch()) {
                paragraphStart--;
            }
            final Element parentParagraph = epaneDocument.getParagraphElement(paragraphStart);
            
            // The modifier is switched off only for this caret move and switched back on before
            // the insert.
            documentModifier.setDisabled(true);
            editorPane.setCaretPosition(selEnd);
            documentModifier.setDisabled(false);
            
            // For example, tag "div" and selection "<p>x</p>" give "<div><p>x</p></div>".
            reformattedContents = "<" + tagName + ">" + selectedHTML + "</" + tagName + ">";
            
            // The insert goes at or after the selection end, so the offsets from smallest to
            // biggest still mark the original selection when it is removed next.
            documentModifier.insertHtml(currPos, reformattedContents, tagType, ElementUtils.findEnclosingBlockContainer(parentParagraph));
            
            CustomAction.removeRange(documentModifier, epaneDocument, smallest, biggest);
            
            /*
             * When the selection contained HTML tags, remove the empty
             * paragraphs left before and after the inserted section.
             */
            if (selectedHTML.indexOf('<') != -1) {
                // Read after the insert and removal, so these offsets include both shifts.
                final int i_middlePos = afterPos.getOffset();
                final int i_afterPos = insertPos.getOffset();

                final Element insertionParent = epaneDocument.getParagraphElement(i_afterPos - 1).getParentElement();
                final Element insertionParentParent = insertionParent.getParentElement();
                final HTML.Tag insertionParentTag = ElementUtils.getTag(insertionParentParent);
                // True when the paragraph's grandparent is a list item, a section, a table cell,
                // or a body with exactly one child; the empty-paragraph cleanup is then skipped.
                final boolean nestedParagraph = insertionParentTag == HTML.Tag.LI || SectionTag.isSection(insertionParentTag) || insertionParentTag == HTML.Tag.TD || ((insertionParentTag == HTML.Tag.BODY && insertionParentParent.getElementCount() == 1));

                if (!nestedParagraph) {
                    Element paragraph = epaneDocument.getParagraphElement(i_middlePos);
                    Element lastParagraph = epaneDocument.getParagraphElement(i_afterPos);

                    // Only a P paragraph that isSingleCharacter reports true for is removed; other
                    // paragraphs stay.
                    if (ElementUtils.getTag(paragraph) == HTML.Tag.P && ElementUtils.isSingleCharacter(paragraph))
                        documentModifier.remove(paragraph);

                    if (ElementUtils.getTag(lastParagraph) == HTML.Tag.P && ElementUtils.isSingleCharacter(lastParagraph))
                        documentModifier.remove(lastParagraph);
                }
            }
            
            
            /*
             * Position the caret inside the created section right before the
             * end marker.
             */
            int selectedEnd = 0;
            // With insertPos at 25 the caret goes to 24; an offset of 0 leaves the caret at 0.
            if (insertPos.getOffset() > 0) {
                selectedEnd = insertPos.getOffset() - 1;
            }
            editorPane.setCaretPosition(selectedEnd);
        }
        catch (final BadLocationException exc) {
            // A bad offset skips the rest of the insert steps, but the refresh below still runs.
            SectionEditing.log.error("Failed to insert " + tagName, exc);
        }
        editor.refresh();
    }
}
