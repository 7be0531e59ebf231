package app.editor;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.common.ElementUtils;
import com.lorvoria.editlive.common.TextEvent;
import com.lorvoria.editlive.java2.editor.DocumentModifier;
import com.lorvoria.editlive.java2.editor.EditLiveWriter;
import com.lorvoria.editlive.java2.editor.EditorDocument;
import com.lorvoria.editlive.java2.editor.RuleSource;
import com.lorvoria.editlive.java2.editor.lists.ListActions;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import javax.swing.JTextPane;
import javax.swing.text.AttributeSet;
import javax.swing.text.Element;
import javax.swing.text.html.CSS;
import javax.swing.text.html.HTML;

/**
 * Utility class for changing the indentation of blocks and list
 * items.
 *
 */
public final class ListIndentation
{

    private ListIndentation()
    {
    }

    /** Logger. */
    private static final Log log = LogFactory.getLog(ListIndentation.class);

    /**
     * Increases or decreases the indentation of the block(s) at the
     * caret.
     *
     * @param event
     * @param doc
     * @param editPane
     */
    public static void applyIndent(final TextEvent event,
                                   final DocumentModifier doc,
                                   EditLivePane editPane)
    {
        final EditorDocument report = (EditorDocument)editPane.getDocument();
        final int selectionStart = editPane.getSelectionStart();
        final int selectionEnd = editPane.getSelectionEnd();
        /*
         * Find the paragraph element at the start of the selection.
         */
        final Element current = report.getParagraphElement(selectionStart);
        final EditorCaret caret = (EditorCaret)editPane.getCaret();
        // With no selection only the paragraph at the caret is changed; with a selection every
        // paragraph in range is.
        boolean flatSelection = selectionStart == selectionEnd;
        if(flatSelection)
        {
            /* just one paragraph in the indent operation */
            if(ListActions.getSelectedListType((JTextPane)editPane).isEmpty())
            {
                indentElement(doc, editPane, current,
                              (event.getActionCommand() ==
                              TextEvent.INDENT_ACTION));
            }
            else
            {
                log.debug("Use list actions.");
                if(event.getActionCommand() == TextEvent.INDENT_ACTION)
                {
                    com.lorvoria.editlive.java2.editor.lists.ListActions.indentListItems(editPane);
                }
                else
                {
                    com.lorvoria.editlive.java2.editor.lists.ListActions.outdentListItems(editPane);
                }
            }
        }
        else
        {
            /*
             * This needs to iterate over the paragraphs involved in the
             * selection, and increment each one by the default amount.
             */

            /* the bit that you highlighted... the caret is elsewhere */
            if(ListActions.getSelectedListType((JTextPane)editPane).isEmpty())
            {
                final Collection rangeElements = caret.getRangeElements();
                // Sets remove duplicates, so a block touched by several runs is shifted only once.
                Set toIndent = new HashSet();
                Set listItems = new HashSet();
                Iterator itr = rangeElements.iterator();
                while(itr.hasNext())
                {
                    Element element = (Element)itr.next();
                    // Content and implied wrappers are climbed, one level each, so the margin
                    // lands on the real block.
                    if(element.getAttributes()
                        .getAttribute(AttributeSet.NameAttribute) ==
                        HTML.Tag.CONTENT)
                    {
                        element = element.getParentElement();
                    }

                    if(element.getAttributes()
                           .getAttribute(AttributeSet.NameAttribute) ==
                        HTML.Tag.IMPLIED)
                    {
                        element = element.getParentElement();
                    }

                    if(ListActions.isListElement(element))
                    {
                        listItems.add(element);
                    }
                    else
                    {
                        toIndent.add(element);
                    }
                }

                /* loop thru the paragraphs selected and operate on each one... */
                itr = toIndent.iterator();
                while(itr.hasNext())
                {
                    indentElement(doc, editPane, (Element)itr.next(),
                                  (event.getActionCommand() ==
                                  TextEvent.INDENT_ACTION));
                }
                itr = listItems.iterator();
                while(itr.hasNext())
                {
                    com.lorvoria.editlive.java2.editor.lists.ListActions.changeElementIndent(doc,(Element) itr.next(),
                                         event.getActionCommand() ==
                                          TextEvent.INDENT_ACTION);
                }

            }
            else
            {
                log.debug("Use list actions.");
                if(event.getActionCommand() == TextEvent.INDENT_ACTION)
                {
                    com.lorvoria.editlive.java2.editor.lists.ListActions.indentListItems(editPane);
                }
                else
                {
                    com.lorvoria.editlive.java2.editor.lists.ListActions.outdentListItems(editPane);
                }
            }
        }

        // Focus goes back to the pane after any of the branches above.
        editPane.requestFocus();
    }

    /**
     * Indents the given element by 20px; if the element is a table
     * cell, then the text is replaced by a styled-indent.
     *
     * @param modifier the modifier to apply changes with
     * @param editorPane the pane holding the document.
     * @param element the paragraph element to indent
     * @param indent TRUE if we are indenting, otherwise we're outdenting
     */
    private static void indentElement(final DocumentModifier modifier,
                                      final EditLivePane editorPane,
                                      final Element element,
                                      final boolean indent)
    {
        /*
         * Right-to-left elements are indented with the right margin,
         * all others with the left margin.
         */
        final CSS.Attribute indentationAttribute;
        if(AlignUtils.isRtlElement(element))
        {
            indentationAttribute = CSS.Attribute.MARGIN_RIGHT;
        }
        else
        {
            indentationAttribute = CSS.Attribute.MARGIN_LEFT;
        }

        final EditorDocument doc = (EditorDocument)editorPane.getDocument();
        // Each step moves the margin by 20px, e.g. 40px indents to 60px and 10px outdents to 0px.
        final float adjustedBy = (indent ? 20f : -20f);

        /*
         * See if the element is in a table cell.
         */
        Element parent = element;
        /* Resolve acquired element to matchable tag. */
        Object tag = element.getAttributes().getAttribute(
                                              AttributeSet.NameAttribute);

        // Move up if the tag is implied.
        editorPane.moveCaretToBody();
        if(tag == HTML.Tag.IMPLIED)
        {
            parent = parent.getParentElement();
            tag = parent.getAttributes().getAttribute(
                      AttributeSet.NameAttribute);
        }
        // The body is never indented; that branch returns without changes.
        if(tag == HTML.Tag.BODY)
        {
            /*
             * The body itself is not indented.
             */
            return;
        }
        else if(indent && ElementUtils.isCellTag(tag))
        {
            /* we're indenting and the caret is in a cell: */
            // add an indented p rather than indent the cell.
            try
            {
                final EditorDocument cellDoc = (EditorDocument)parent.getDocument();
                final String innerHTML = EditLiveWriter.elementInnerHtml(cellDoc, parent);
                final String newHTML = "<p style='" + indentationAttribute +
                                       ": " + adjustedBy + "px; '>" +
                                       innerHTML + "</p>";
                cellDoc.setInnerHTML(parent, newHTML);
            }
            catch(Exception e)
            {
                log.error("Failed to indent table cell.", e);
            }

            return;
        }

        /* The general case... */

        final AttributeSet attrs = parent.getAttributes();
        final RuleSource styleSheet = (RuleSource)doc.getStyleSheet();
        // Margins from HTML attributes are checked first, then the element's style sheet rules.
        Object current = styleSheet.translateHTMLToCSS(attrs).getAttribute(indentationAttribute);
        // if they are not absolute attributes...
        if(current == null)
        {
            /*
             * fall back to the style sheet's rules for the element
             */
            final AttributeSet mutable = styleSheet.getOrCreateStyleAttributes(parent);
            if(mutable != null)
            {
                current = mutable.getAttribute(indentationAttribute);
            }
        }

        final AttributeSetImpl updateToApply = new AttributeSetImpl();
        final ArrayList attributesToRemove = new ArrayList();
        // The margin is always removed first, so the new value replaces it rather than adding to
        // it.
        attributesToRemove.add(indentationAttribute);
        // Without a current margin only indent adds one, e.g. "20.0px"; outdent leaves nothing to
        // apply.
        if(current == null)
        {
            if(indent)
                styleSheet.addCSSAttribute(updateToApply, indentationAttribute,
                    (int)adjustedBy + ".0px");
        }
        else
        {
            final String indentMarginAsString = StringUtils.normalizeUnit(
                                                        current.toString().
                                                            trim(), "px");
            final float amt = new CssLengthValue(false, 0.0F, null).add(indentMarginAsString)
                                        .add(Integer.valueOf((int)adjustedBy)).getValue();
            // Negative results clamp to zero; a zero margin is dropped by the removal list instead
            // of being written as 0px.
            final float amtZeroed = (amt < 0.0f ? 0.0f : amt);
            if(amtZeroed != 0.0f)
            {
                styleSheet.addCSSAttribute(updateToApply, indentationAttribute,
                    amtZeroed + "px");
            }
        }

        /* Update the element style. */
        modifier.setElementAttributes(parent, updateToApply, attributesToRemove);
    }
    
} // ListIndentation
