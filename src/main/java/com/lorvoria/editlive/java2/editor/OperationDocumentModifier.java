/*
 * Turns each edit request on the pane's EditorDocument (HTML or string insert, removal, element or
 * character attributes, list type or indent) into a Change and applies it through the
 * OperationStore, so each edit is recorded as an operation. setTextPane must be called before any
 * edit, because every path reads the document from the pane. Element property changes made between
 * startElementPropertiesTransaction and endElementPropertiesTransaction are collected and recorded
 * as one combined operation. A placeholder paragraph made by insertParagraphAt is held as
 * pendingParagraph until the next applied change clears it, unless it lies under an embed element.
 */
package com.lorvoria.editlive.java2.editor;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.common.ElementUtils;
import com.lorvoria.editlive.common.EditorSettings;
import com.lorvoria.editlive.java2.config.ConfigSettings;
import com.lorvoria.editlive.java2.editor.operation.CharacterFormatOperation;
import com.lorvoria.editlive.java2.editor.operation.Change;
import com.lorvoria.editlive.java2.editor.operation.ElementOperation;
import com.lorvoria.editlive.java2.editor.operation.ListIndentOperation;
import com.lorvoria.editlive.java2.editor.operation.ElementPropertiesOperation;
import com.lorvoria.editlive.java2.editor.operation.InsertHtmlOperation;
import com.lorvoria.editlive.java2.editor.operation.ListTypeOperation;
import com.lorvoria.editlive.java2.editor.operation.MultiSetPropertiesOperation;
import com.lorvoria.editlive.java2.editor.operation.Operation;
import com.lorvoria.editlive.java2.editor.operation.OperationManager;
import com.lorvoria.editlive.java2.editor.operation.OperationStore;
import com.lorvoria.editlive.java2.editor.operation.RemoveOperation;
import com.lorvoria.editlive.java2.editor.operation.InsertStringOperation;

import app.editor.AttributeCopier;
import app.editor.EditableText;
import app.editor.EmbedElements;
import app.editor.LoadTracker;
import app.editor.NullSpellChecker;
import app.editor.Runner;
import app.editor.StyleUtil;
import app.editor.ThrowingThunk;

import java.awt.font.TextAttribute;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;

import javax.swing.JTextPane;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Element;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.html.HTML;

public class OperationDocumentModifier extends DocumentModifier
{
    private static final Log log = LogFactory.getLog(OperationDocumentModifier.class);
    private final OperationManager operationManager;
    private JTextPane textPane;
    private final EditorSettings tagConfig;
    private final ConfigSettings config;
    /**
     * Starts as NullSpellChecker.INSTANCE and is replaced only through setStyleSource.
     */
    private EditableText styleSource = NullSpellChecker.INSTANCE;
    /**
     * Non-null only between the start and end of a properties transaction; executeOperation
     * appends every applied change to it.
     */
    private List<Operation> transactionOperations;
    /**
     * While true, executeOperation removes each applied change from the operation manager;
     * pauseTracking sets it too, without opening a list.
     */
    private boolean inTransaction;
    /**
     * Placeholder paragraph from insertParagraphAt, cleared by applyOperation, removeElement and
     * clearPendingParagraph.
     */
    Element pendingParagraph;
    private final LoadTracker context;
    /**
     * When set, getPendingParagraph reports no placeholder.
     */
    private boolean disabled;

    public OperationDocumentModifier(OperationManager operationManager, EditorSettings tagConfig, ConfigSettings config, LoadTracker context)
    {
        this.operationManager = operationManager;
        this.tagConfig = tagConfig;
        this.config = config;
        this.context = context;
    }

    public final void setTextPane(JTextPane textPane)
    {
        this.textPane = textPane;
    }

    final void setStyleSource(EditableText styleSource)
    {
        this.styleSource = styleSource;
    }

    @Override
    public void insertHtml(final int offs, final String s) throws BadLocationException
    {
        // Offsets within the document become an HTML insert at that position; an offset past the
        // end inserts at the end.
        final Change change = new InsertHtmlOperation(textPane, Math.min(offs, getDocument().getLength()), s, tagConfig, config, context);
        applyOperation(change);
    }

    @Override
    public void insertHtml(final int offs, final String htmlText,
                           final HTML.Tag tag, final Element parent)
        throws BadLocationException
    {
        final Change change = new InsertHtmlOperation(offs, htmlText, tag, parent, tagConfig, config, context);
        applyOperation(change);
    }

    public final void insertParagraphAt(final int offs, final Element parent)
            throws BadLocationException
    {
        // The insert and the lookup of the new paragraph run as one batch.
        getDocument().runBatch(new ThrowingThunk<BadLocationException>()
        {
            @Override
            public final void run() throws BadLocationException
            {
                insertHtml(offs, "<p>&#160;</p>", HTML.Tag.P, parent);
                // Recorded after the insert, because applyOperation inside insertHtml clears
                // pendingParagraph before applying.
                OperationDocumentModifier.this.pendingParagraph = ElementUtils.getElementAtOffset(parent, offs);
            }
        });
    }

    public final Element getPendingParagraph()
    {
        // Returned only while the paragraph spans exactly one character, e.g. offsets 10 to 11;
        // once it grows, e.g. to 10 to 14, null is returned.
        if (!disabled && pendingParagraph != null && pendingParagraph.getStartOffset() + 1 == pendingParagraph.getEndOffset())
        {
            return pendingParagraph;
        }
        return null;
    }

    public final void setDisabled(boolean disabled)
    {
        this.disabled = disabled;
    }

    @Override
    public void insertString(int offset, AttributeSet attrSet, String string) throws BadLocationException
    {
        Change change = InsertStringOperation.create(offset, attrSet, string);
        applyOperation(change);
    }


    @Override
    public boolean remove(int offs, int endOffs) throws BadLocationException
    {
        if (canEdit())
        {
            final int startOffs = offs;

            // store the caret attributes before the remove so they can be restored
            final AttributeSet currentInputAttributes = textPane.getInputAttributes().copyAttributes();

            // Save the state of the document prior to this change being applied so we can analyse the result
            final EditorDocument doc = (EditorDocument) textPane.getDocument();

            final Element body;

            // When the whole body is selected, the first child left after the delete
            // is reset to its tag name only and its parent's attributes are cleared
            final boolean deletingAll
                    = ((body = ElementUtils.getBodyElement(doc)) != null)
                       && (textPane.getSelectionStart()
                            != textPane.getSelectionEnd())
                       && (body.getStartOffset() == textPane.getSelectionStart())
                       && (body.getEndOffset() - 1 == textPane.getSelectionEnd());

            // Length before the remove, compared at the end to report whether anything was
            // deleted.
            final int previousLength = doc.getLength();

            applyOperation(new RemoveOperation(startOffs, endOffs, tagConfig.getTagController().getCustomTags()));

            // deletingAll held when the selection was non-empty and ran from the body's start to
            // one before its end, the body's closing newline; e.g. body 5 to 20 with selection 5
            // to 19.
            if(deletingAll)
            {
                // The first child of the paragraph now at the start offset keeps only its tag
                // name.
                final Element firstNode = doc.getParagraphElement(startOffs).getElement(0);
                final MutableAttributeSet newAttrSet = AttributeCopier.create();
                newAttrSet.addAttribute(
                    StyleConstants.NameAttribute, firstNode.getAttributes().getAttribute(StyleConstants.NameAttribute));
                doc.setElementAttributes(firstNode, newAttrSet, Collections.emptyList());
                
                // Also rectify the parent node
                final Element parentNode = firstNode.getParentElement();
                // The names left in the copy, all but the tag name and run direction, are the ones
                // removed, so the parent keeps just those two.
                MutableAttributeSet parentNodeCopy = AttributeCopier.copyOf( parentNode.getAttributes() );

                parentNodeCopy.removeAttribute(StyleConstants.NameAttribute);
                parentNodeCopy.removeAttribute(TextAttribute.RUN_DIRECTION);

                ArrayList<Object> attributesToRemove = new ArrayList<Object>();

                for( Enumeration<?> e = parentNodeCopy.getAttributeNames(); e.hasMoreElements() ;)
                {
                    attributesToRemove.add(e.nextElement());
                }

                doc.setElementAttributes(parentNode, AttributeCopier.create(), attributesToRemove );

                final Editor editor = doc.editContext.getEditor();
                editor.refreshView();
                editor.notifyChanged();
            }
            else
            {
                // Otherwise the caret gets back the input attributes it had before the remove.
                StyleUtil.replaceInputAttributes(textPane, currentInputAttributes);
            }


            // A remove that leaves the length unchanged returns false.
            return doc.getLength() != previousLength;
        }
        else
        {
            return false;
        }
    }

    /**
     * A missing document counts as editable; only a document that refuses updates blocks edits.
     */
    private boolean canEdit()
    {
        final EditorDocument doc = getDocument();
        if (doc != null)
        {
            if (!doc.canUpdate())
            {
                return false;
            }
        }
        return true;
    }

    @Override
    public void remove(Element element) throws BadLocationException
    {
        // Goes through applyOperation, so unlike removeElement it also clears the pending
        // paragraph when that is not under an embed element.
        applyOperation(new ElementOperation(element, tagConfig.getTagController().getCustomTags()));
    }

    // Element property changes made during a transaction are grouped into one operation
    //
    @Override
    public void startElementPropertiesTransaction()
    {
        inTransaction = true;
        transactionOperations = new ArrayList<Operation>();
    }

    @Override
    public void endElementPropertiesTransaction()
    {
        // Cleared before applying, so the combined change is not removed from the operation
        // manager.
        inTransaction = false;

        if (transactionOperations != null && !transactionOperations.isEmpty())
        {
            try
            {
                final Change change = new MultiSetPropertiesOperation(transactionOperations);
                // Nulled before applying, so executeOperation does not add the combined change to
                // the list it was built from.
                transactionOperations = null;
                applyOperation(change);
            }
            catch (final BadLocationException e)
            {
                log.error("Failed to set element attributes. Perhaps the element is from a different document?");
            }
        }
    }

    @Override
    public void setElementAttributes(Element element, AttributeSet attributeSet, Collection<?> remove)
    {
        // Nothing is applied when there is neither an attribute to set nor one to remove; a bad
        // location is logged, not thrown.
        if (attributeSet.getAttributeCount() > 0 || !remove.isEmpty())
        {
            try
            {
                final Change change = new ElementPropertiesOperation(element, attributeSet, remove);
                applyOperation(change);
            }
            catch (final BadLocationException e)
            {
                log.error("Failed to set element attributes. Perhaps the element is from a different document?");
            }
        }
    }

    @Override
    public void adjustCharacterAttributes(int offset, int edge, AttributeSet attributeSet, Collection<?> compositeRemove) throws BadLocationException
    {
        applyOperation(new CharacterFormatOperation(offset, edge, attributeSet, compositeRemove));
    }


    @Override
    public void adjustCharacterAttributesForElementSelection(final Collection<Element> selectedSpans, final AttributeSet attributeSet, final Collection<?> compositeRemove) throws BadLocationException
    {
        for (Element span: selectedSpans)
        {
            // Each span is formatted as a separate operation over its own start and end offsets, short
            // of its closing newline (which, formatted apart from text of other formatting, wrote an
            // empty tag after it) unless that is all it holds.
            adjustCharacterAttributes(span.getStartOffset(), Math.max(span.getStartOffset() + 1, span.getEndOffset() - 1), attributeSet, compositeRemove);
        }
    }

    @Override
    public void setListType(int offs, int edge, int level, HTML.Tag tag, String type, String start) throws BadLocationException
    {
        applyOperation(new ListTypeOperation(offs, edge, level, tag, type, start));
    }

    @Override
    public void changeListItemIndent(int offset, int edge, int oldLevel, int newLevel, HTML.Tag tag) throws BadLocationException
    {
        applyOperation(new ListIndentOperation(offset, edge, oldLevel, newLevel, tag));
    }

    public final void removeElement(final Element element) throws BadLocationException
    {
        getDocument().runBatch(new ThrowingThunk<BadLocationException>()
        {
            @Override
            public final void run() throws BadLocationException
            {
                // Executed directly rather than through applyOperation, so the pending paragraph
                // is dropped only when it is the removed element itself.
                final ElementOperation op = new ElementOperation(element, tagConfig.getTagController().getCustomTags());
                executeOperation(op);
                if (pendingParagraph == element)
                {
                    pendingParagraph = null;
                }
            }
        });
    }


    private void applyOperation(Change change) throws BadLocationException
    {
        // Any applied change clears the placeholder paragraph unless it sits under an embed
        // element.
        if (!EmbedElements.hasEmbedAncestor(pendingParagraph))
        {
            pendingParagraph = null;
        }

        executeOperation(change);

    }

    private void executeOperation(Change change) throws BadLocationException
    {
        if (canEdit())
        {
            EditorDocument doc = getDocument();
            ((OperationStore) operationManager).applyOperation(doc, change);
            // During a properties transaction each applied change is collected for the combined
            // operation.
            if (transactionOperations != null)
            {
                transactionOperations.add(change);
            }
            // It is then removed from the manager, so it is not recorded on its own as well.
            if (inTransaction)
            {
                operationManager.removeOperation(change);
            }
        }
    }


    public final void clearPendingParagraph()
    {
        pendingParagraph = null;
    }

    private EditorDocument getDocument()
    {
        return (EditorDocument) textPane.getDocument();
    }


    @Override
    public void pauseTracking()
    {
        // Reuses the transaction flag: changes still apply but are removed from the manager, and
        // with no open list they are not collected either.
        inTransaction = true;
    }

    @Override
    public void resumeTracking()
    {
        inTransaction = false;
    }


    @Override
    public OperationManager getOperationManager()
    {
        return operationManager;
    }

    @Override
    public void setOverrideContentEditable(boolean editable)
    {
        // Enabling is unconditional; with editable false, updates stay enabled only if isBidiSafe
        // holds for the current selection range.
        if (editable)
        {
            getDocument().setUpdatesEnabled(true);
        }
        else
        {
            final boolean selectionOk =
                getDocument().isBidiSafe(textPane.getSelectionStart(), textPane.getSelectionEnd());
            getDocument().setUpdatesEnabled(selectionOk);
        }
    }

    public final boolean isInTransaction()
    {
        // Also true while tracking is paused.
        return inTransaction;
    }

    @Override
    public String excludeRemovedWords(int offset, String text)
    {
        return operationManager.excludeRemovedWords(offset, text);
    }
}
