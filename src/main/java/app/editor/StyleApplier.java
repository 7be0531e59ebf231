/*
 * Applies one ClassItem to the editor's selection or caret by branching on the style's type. The
 * static entry point builds a one-use instance that holds the modifier, the editor, its document
 * and the style. Paragraph styles rewrite each affected paragraph element, or ADDRESS runs through
 * the document. Inline styles change character attributes, or the input attributes used for new
 * typing. Table-cell styles retag cells, and other block styles set the class on matching
 * ancestors.
 */
package app.editor;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.common.ElementUtils;
import com.lorvoria.editlive.data.Range;
import com.lorvoria.editlive.java2.editor.DocumentModifier;
import com.lorvoria.editlive.java2.editor.EditorDocument;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Element;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.html.HTML.Attribute;
import javax.swing.text.html.HTML.Tag;

/**
 * Applies a style to the current selection or caret position of an editor.
 */

public final class StyleApplier
{
    /**
     * Each call uses a new instance, so no state carries over between applications.
     */
    public static void applyStyle(
        final DocumentModifier modifier, final EditLivePane editor, final ClassItem style)
    {
        new StyleApplier(modifier, editor, style).applyStyle();
    }

    private static final Log log = LogFactory.getLog(StyleApplier.class);

    private final EditLivePane editor;
    private final EditorDocument document;
    private final DocumentModifier modifier;
    private final ClassItem style;

    private StyleApplier(
        final DocumentModifier modifier, final EditLivePane editor, final ClassItem style)
    {
        this.modifier = modifier;
        this.editor = editor;
        this.style = style;

        this.document = editor.getLorvoriaDocument();
    }

    private void applyStyle()
    {
        final EditorCaret caret = (EditorCaret) this.editor.getCaret();

        final String className = this.style.getClassName();
        final MutableAttributeSet classSet = new AttributeSetImpl();
        // With no class name the set carries no class, so only the tag, if any, is applied.
        if (className != null) classSet.addAttribute(Attribute.CLASS, className);
        // Used only by the table-cell branch when nothing is selected.
        final Element umbrellaElement = caret.getRangeElements().get(0);
        switch(this.style.getStyleType())
        {
            case TYPE_PARAGRAPH:
                if (this.style.getTag() != null)
                {
                    // ADDRESS is applied through the document rather than through paragraph
                    // elements, and the break below keeps the generic paragraph code from running.
                    if (this.style.getTag() == Tag.ADDRESS)
                    {
                        if (caret.isInSelection())
                        {
                            for (final Element element : caret.getSelectedElementsView())
                            {
                                // Element end offsets are exclusive, so end minus one is the
                                // element's last character.
                                applyAddress(classSet, element.getStartOffset(), element.getEndOffset() - 1);
                            }
                        }
                        else
                        {
                            this.applyAddress(classSet, this.editor.getSelectionStart(),
                                    this.editor.getSelectionEnd());
                        }
                        break;
                    }
                    // Setting the name retags the paragraph; without a tag only the class changes.
                    classSet.addAttribute(AttributeSet.NameAttribute, this.style.getTag());
                }
                if (caret.isInSelection())
                {
                    final List<Element> elements = new ArrayList<Element>();
                    elements.addAll(caret.getSelectedElementsView());
                    for (final Element element : elements)
                    {
                        // Each element's own start is the paragraph used when its span is one
                        // character or less.
                        applyToParagraphs(classSet, element.getStartOffset(), element.getEndOffset() - 1, element.getStartOffset());
                    }
                }
                else
                {
                    this.applyToParagraphs(classSet, this.editor
                            .getSelectionStart(), this.editor.getSelectionEnd(), caret.getDot());
                }
                break;
            case TYPE_INLINE:
                MutableAttributeSet base = new AttributeSetImpl();
                // Inline styles without a tag fall back to SPAN.
                final Tag tag = (this.style.getTag() != null) ? this.style.getTag() : Tag.SPAN;
                final AttributeSet inputAttributes = this.editor.getCharacterAttributes();
                // Saved before any attribute change and restored afterwards, so the caret ends
                // where it started.
                final EditorCaret.CaretState caretState = this.editor.getLorvoriaCaret().saveState();
                // For anchor styles the class is first merged into existing links, and the general
                // path runs only when no link range was changed.
                boolean applied = tag == Tag.A ? applyToAnchors(classSet) : false;
                if (!applied) {
                    // If the attributes at the caret already carry this tag, the class set is used
                    // directly. Otherwise it is nested under the tag key, the form inline tags
                    // take in Swing character attributes.
                    if (ElementUtils.getTagFromAttributes(inputAttributes) == tag) {
                        base = classSet;
                    } else {
                        base.addAttribute(tag, classSet);
                    }
                    if (caret.isInSelection())
                    {
                        for (final Element element : caret.getSelectedElementsView())
                        {
                            try
                            {
                                this.modifier.adjustCharacterAttributes(element.getStartOffset(), element.getEndOffset(), base, Collections.<Object> emptySet());
                            }
                            catch (final BadLocationException e)
                            {
                                log.error("Failed to apply inline style.", e);
                            }
                        }
                    }
                    else if (this.editor.getSelectionStart() != this.editor.getSelectionEnd())
                    {
                        try
                        {
                            this.modifier.adjustCharacterAttributes(this.editor
                                .getSelectionStart(), this.editor.getSelectionEnd(), base,
                                Collections.<Object> emptySet());
                        }
                        catch (final BadLocationException badLocationException)
                        {
                            log.debug("Failed to apply inline style.", badLocationException);
                        }
                    }
                    else
                    {
                        // With a collapsed caret, the style goes into the input attributes so it
                        // applies to the text typed next.
                        this.editor.getInputAttributes().addAttributes(base);
                    }
                }
                if (caretState != null)
                {
                    caret.restoreState(caretState);
                }
                break;
            case TYPE_TABLECELL:
                if (caret.isInSelection())
                {
                    this.applyToElements(this.modifier, classSet, caret.getSelectedElementsView());
                }
                else
                {
                    // Without a selection, the element found by ElementUtils.findCellAncestor
                    // from the first range element is the one styled.
                    final Element theCellYouWantToChange = ElementUtils.findCellAncestor(umbrellaElement);
                    applyToElements(this.modifier, classSet, Collections.singletonList(theCellYouWantToChange));
                }
                break;
            case TYPE_OTHERBLOCK:
                // Each distinct ancestor is styled once, even when several range elements share
                // it.
                final Collection<Element> blocks = findMatchingElements(caret.getRangeElements());
                for (Element element : blocks) {
                    this.modifier.setElementAttributes(element,
                            classSet, Collections.singletonList(Attribute.CLASS));
                }
                break;
            default:
                // ignore
                break;
        }
    }

    /**
     * Finds A ranges by NAME, HREF or ID. For each one it copies the link's A attributes from the
     * character at the range start, merges in the class and wraps them under the A key again
     * before changing the range. Returns true if at least one range was changed and false when
     * none were found. A failed range is logged and the rest still run.
     */
    private boolean applyToAnchors(MutableAttributeSet classSet) {
        boolean applied = false;
        final List<Attribute> attrsList = FixedLists.listOf(Attribute.NAME, Attribute.HREF, Attribute.ID);
        final List<Range> ranges = HtmlTagUtil.findTagRanges(this.editor, Tag.A, attrsList);
        for (Range range : ranges) {
            final AttributeSet orig = (AttributeSet) editor.getLorvoriaDocument().getCharacterElement(range.getStart()).getAttributes().getAttribute(Tag.A);
            MutableAttributeSet newSet = AttributeCopier.copy(orig);
            if (orig != null) newSet.addAttributes(classSet);
            try {
                final AttributeSet newATag = AttributeCopier.wrapInTag(Tag.A, newSet);
                this.modifier.adjustCharacterAttributes(range.getStart(),
                        range.getEnd(), newATag, Collections.<Object> emptySet());
                applied = true;
            } catch (BadLocationException e) {
                log.debug("Failed to apply inline style.", e);
            }
        }
        return applied;
    }

    private Collection<Element> findMatchingElements(List<Element> elements) {
        final Set<Element> toStyle = new HashSet<Element>();
        for (Element element : elements) {
            // Range elements with no ancestor of the style's tag are skipped, and the HashSet
            // keeps no order, so matches are styled in no fixed order.
            final Element check = ElementUtils.findAncestorByTag(style.getTag(), element);
            if (check != null)
                toStyle.add(check);
        }
        return toStyle;
    }

    /**
     * Passed as the third argument to setElementAttributes for paragraphs, while the cell path
     * passes an empty set.
     */
    private static final List<Object> excludedAttributes = Arrays.<Object>asList(Attribute.CLASS, AttributeSet.NameAttribute);

    /**
     * Each element gets its own copy of the class set. When the element's tag differs from the
     * style's, the name attribute is added, so a TD can become a TH or the reverse.
     */
    private void applyToElements(final DocumentModifier modifier, final AttributeSet classSet, final Collection<Element> selectedElements)
    {
        final Tag tag = this.style.getTag();

        for (final Element element : selectedElements)
        {
            final Element foundElement = element;
            final Tag foundTag = ElementUtils.getTag(foundElement);
            final MutableAttributeSet as = AttributeCopier.copy(classSet);
            if (foundTag != tag)
            { // we have to replace the element with a new tag
                as.addAttribute(StyleConstants.NameAttribute, tag);
            }
            modifier.setElementAttributes(foundElement, as, Collections.<Object> emptySet());
        }
    }

    /**
     * Puts ADDRESS as the name into the caller's set itself, so later calls with the same set
     * already carry it; the length passed is end minus start.
     */
    private void applyAddress(final MutableAttributeSet classSet, final int startOffset, final int endOffset)
    {
        classSet.addAttribute(AttributeSet.NameAttribute, Tag.ADDRESS);
        document.applyStyleAttributes(startOffset, endOffset - startOffset, classSet);
    }

    /**
     * A span of one character or less styles just the paragraph at paragraphOffset. Otherwise it
     * steps through paragraphs from startOffset while the position is at most endOffset. With
     * paragraphs [0,10) and [10,20), the range 5..15 styles both. The range 9..15 skips the first,
     * because its last character, 9, is the start, so a range that only touches a paragraph's edge
     * leaves it alone.
     */
    private void applyToParagraphs(
        final MutableAttributeSet classSet, final int startOffset, final int endOffset, final int paragraphOffset)
    {
        if (endOffset - startOffset <= 1)
        {
            final Element para = this.document.getParagraphElement(paragraphOffset);
            this.applyToParagraph(classSet, para);
        }
        else
        {
            // Starts at MAX_VALUE so the first comparison below never matches.
            int offset = Integer.MAX_VALUE;
            for (int i = startOffset; i <= endOffset; i = offset)
            {
                final Element paragraph = this.document.getParagraphElement(i);
                // move to the next paragraph, one further if the end offset did not change
                if (offset == paragraph.getEndOffset())
                {
                    // Stepping one further ensures progress if the same paragraph comes back
                    // again, so the loop ends.
                    offset++;
                }
                else
                {
                    offset = paragraph.getEndOffset();
                }
                if (paragraph.getStartOffset() != endOffset && paragraph.getEndOffset() - 1 != startOffset)
                {
                    this.applyToParagraph(classSet, paragraph);
                }
            }
        }
    }

    /**
     * Works on a copy, so the caller's set stays the same across paragraphs. When the set has no
     * tag and the paragraph is IMPLIED, the parent element takes the attributes instead. A set
     * that asks for IMPLIED is turned into P. In every other case the paragraph itself is changed.
     */
    private void applyToParagraph(final MutableAttributeSet classSet, final Element paragraph)
    {
        // work on a copy of the given set
        final MutableAttributeSet clone = AttributeCopier.copy(classSet);

        // grab the parent unless we have an asserted tag
        final Element assertNameElement;
        final Tag assertNameTag = ElementUtils.getTagFromAttributes(classSet);

        if (assertNameTag == null && ElementUtils.getTagFromAttributes(paragraph.getAttributes()) == Tag.IMPLIED)
        {
            assertNameElement = paragraph.getParentElement();
        }
        else
        {
            if (assertNameTag == Tag.IMPLIED)
            {
                // an implied tag is replaced by a paragraph tag
                final Tag newExistingTag = Tag.P;
                clone.removeAttribute(AttributeSet.NameAttribute);
                clone.addAttribute(AttributeSet.NameAttribute, newExistingTag);
            }
            assertNameElement = paragraph;
        }

        modifier.setElementAttributes(assertNameElement, clone, excludedAttributes);
    }
}
