/*
 * Records and carries out a tracked removal of a document range, keeping the removed markup so the
 * removal can be shown and undone later. `apply` first serializes the doomed range into
 * `removedContent` and, when the range starts a paragraph, works out tag depths. Only then does it
 * delete the text inside one batch, sometimes joining two paragraphs or removing a whole emptied
 * element. `undoRemoval` reverses this: it captures positions and writes a change marker at the
 * start through `applyMarkup`, then reloads this operation's own serialized XML without applying
 * it. The merge, consume, overlap and split methods reshape `endOffset` and the tag depths when
 * other changes arrive, so these fields are shared state read back by `apply`, `buildContent` and
 * `applyMarkup`.
 */
package com.lorvoria.editlive.java2.editor.operation;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.common.ElementUtils;
import com.lorvoria.editlive.java2.config.ConfigSettings;
import com.lorvoria.editlive.java2.editor.EditLiveWriter;
import com.lorvoria.editlive.java2.editor.EditorDocument;
import com.lorvoria.editlive.model.html.SectionTag;

import app.editor.AttributeCopier;
import app.editor.ExtraHtmlTag;
import app.editor.ElementTreeIterator;
import app.editor.Encodings;
import app.editor.ElementSpecRulesEngine;
import app.editor.EmbedElements;
import app.editor.OperationMerger;
import app.editor.ResourceStrings;
import app.editor.SaxAttributeWriter;
import app.editor.ThrowingThunk;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Stack;

import javax.swing.event.DocumentEvent;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Element;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.html.HTML;
import javax.xml.transform.TransformerFactoryConfigurationError;

import org.xml.sax.ContentHandler;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.AttributesImpl;

/**
 * A removal is pending while not applied, with range [start, endOffset). Once applied, its end
 * collapses onto its start and its length delta becomes negative.
 */
public class RemoveOperation extends BaseOperation {

    private static final Log logger = LogFactory.getLog(RemoveOperation.class);

    /**
     * Exclusive end of the removal. `moveStart` and `setLength` keep it consistent with the start,
     * so most range edits go through those two methods.
     */
    private int endOffset;
    /**
     * Set in `apply` when the range runs past the document length. It widens `isCovered` by one
     * character and makes `apply` delete the outermost covered element afterwards.
     */
    private boolean pendingParagraphEnd;

    /**
     * Serialized copy of the removed content, built in `apply` before any text is deleted and
     * written out by `writeTo`.
     */
    AttributeStreamWriter removedContent;
    /**
     * Tags between the common ancestor and the start paragraph. They are only filled when `apply`
     * joins two paragraphs, and are otherwise null and left out of the XML.
     */
    private List<HTML.Tag> closeTags;
    /**
     * Tags between the common ancestor and the target paragraph. Like `closeTags`, they are filled
     * only on a paragraph join.
     */
    private List<HTML.Tag> openTags;
    /**
     * Pop and push depths for the element specs that `applyMarkup` builds. `computeTags` sets
     * them, and list-indent changes adjust them.
     */
    protected int endTagDepth;

    protected int startTagDepth;
    /**
     * True when `computeTags` counted one extra level for a lone child of a block container.
     * `getDepth` subtracts that level again.
     */
    private boolean skipFirstTag;
    /**
     * Whether `applyMarkup` opens a block before the change marker. When false, it closes the
     * implied paragraph after the marker instead.
     */
    private boolean keepParagraph = true;

    /**
     * Attribute map handed to the content writer and to the loader used on undo.
     */
    protected final Map<String, String> attributes;
    /**
     * Once set by `markDetached`, `apply` no longer pulls the end back from a table cell's final
     * character.
     */
    private boolean detached;

    /**
     * `moveStart` shifts `endOffset` by the start's movement, but the assignment after it sets the
     * real end.
     */
    public RemoveOperation(int startOffset, int endOffset, Map<String, String> attributes) {
        this.attributes = attributes;
        moveStart(startOffset);
        this.endOffset = endOffset;
    }

    /**
     * Validates the range and notifies listeners with an empty REMOVE event, without changing the
     * document text.
     */
    @Override
    public boolean applyIfNew(EditorDocument editor) throws BadLocationException {
        checkRange(editor);
        editor.fireChangedUpdate(editor.new DefaultDocumentEvent(0, 0, DocumentEvent.EventType.REMOVE));
        return true;
    }

    @Override
    public void undo(EditorDocument editor) throws BadLocationException {
        undoRemoval(editor);
    }

    /**
     * Returns false when already applied. Otherwise it serializes, deletes and marks applied, and
     * then returns true.
     */
    @Override
    public boolean apply(EditorDocument editor) throws BadLocationException {
        if (isApplied()) {
            return false;
        }
        final int rangeStart = getStartAffectedRange();
        // A removal that reaches exactly to the end of a table cell is pulled back by one
        // character, so the cell's own closing newline survives. This is skipped when detached or
        // when the cell ends at the document length.
        Element cellAncestor = ElementUtils.findCellAncestor(editor.getParagraphElement(rangeStart));

        if (cellAncestor != null) {
            if (cellAncestor.getEndOffset() == endOffset && !detached && endOffset != editor.getLength()) {
                endOffset--;
            }
        }

        final int rangeEnd = getEndAffectedRange();
        checkRange(editor);
        // `checkRange` allows an end one past the document length, the implicit final newline, so
        // `clampedEnd` can be one less than `rangeEnd`.
        final int clampedEnd = Math.min(editor.getLength(), rangeEnd);

        if (clampedEnd < rangeEnd) {
            // When the range runs past the end, the final paragraph element is marked for removal.
            // The exception is a list item that starts after `rangeStart` and is its parent's only
            // child.
            Element element = ElementUtils.findAncestorByTag(HTML.Tag.LI, editor.getParagraphElement(rangeEnd));
            pendingParagraphEnd = element == null || element.getStartOffset() <= rangeStart ||
                    (element.getParentElement() != null && element.getParentElement().getElementCount() != 1);
        }

        // Content must be serialized before the batch below deletes it, because `buildContent`
        // reads the live document text.
        removedContent = new AttributeStreamWriter(attributes);
        buildContent(editor, removedContent);

        // Tag depths are only needed when the range begins at a paragraph start. Mid-paragraph
        // removals keep depths at zero, and `applyMarkup` also resets them.
        if (rangeStart == editor.getParagraphElement(rangeStart).getStartOffset()) {
            computeTags(editor, getBoundaryElement(editor));
        }

        // Ancestors of the last paragraph that the range fully covers, outermost first. They are
        // computed before deletion, while offsets still match the range.
        final List<Element> ancestors = collectElements(
                editor.getParagraphElement(editor.getLength()), getStartAffectedRange(), getEndAffectedRange());

        editor.runBatch(new ThrowingThunk<BadLocationException>() {
            @Override
            public final void run() throws BadLocationException {
                // Number of characters removed in the simple case, from the start to the clamped
                // end.
                int span = clampedEnd - rangeStart;

                Element startParagraph = editor.getParagraphElement(rangeStart);
                Element targetParagraph = editor.getParagraphElement(clampedEnd);

                // join the two paragraphs when the removal ends exactly at the start of the next one
                if (!(ElementUtils.getTag(startParagraph) == HTML.Tag.IMPLIED && ElementUtils.isCellElement(startParagraph.getParentElement()))
                        && !(isEmptyParagraph(startParagraph)
                                && (SectionTag.isSection(ElementUtils.getTag(ElementUtils.findAncestorInTagSet(targetParagraph)))
                                        || ElementUtils.getTag(ElementUtils.findAncestorInTagSet(targetParagraph)) == HTML.Tag.TABLE))
                        && startParagraph.getEndOffset() == targetParagraph.getStartOffset()
                        && (rangeStart != startParagraph.getStartOffset()
                                || span == 1
                                        && !SectionTag.isSection(ElementUtils.getTag(ElementUtils.getNonImpliedAncestor(startParagraph)))
                                        && !SectionTag.isSection(ElementUtils.getTag(ElementUtils.getNonImpliedAncestor(startParagraph).getParentElement())))
                        && startParagraph.getParentElement() != targetParagraph.getParentElement())
                {
                    // Set when the start paragraph holds only its newline and the target is not a
                    // P or implied paragraph. `mergeAdjacentLists` receives it.
                    boolean listMergeComingUp = false;
                    HTML.Tag tag = ElementUtils.getTag(targetParagraph);

                    if (isEmptyParagraph(startParagraph) && tag != HTML.Tag.P && tag != HTML.Tag.IMPLIED ) {
                        listMergeComingUp = true;
                    }

                    // `collectTags` walks down from the shared ancestor to each paragraph. For
                    // example, a P inside LI inside UL under a BODY ancestor yields [UL, LI, P].
                    Element top = ElementUtils.findCommonAncestor(startParagraph, targetParagraph);
                    closeTags = collectTags(startParagraph, top);
                    openTags = collectTags(targetParagraph, top);
                    // The later part is removed first so that rangeStart and startParagraph's offsets
                    // stay valid for the second removal. The second removal leaves one character,
                    // the first paragraph's newline, in place.
                    editor.remove(targetParagraph.getStartOffset(), clampedEnd - targetParagraph.getStartOffset());
                    editor.remove(rangeStart, startParagraph.getEndOffset() - rangeStart - 1);
                    // With both parts removed, the two paragraphs now sit next to each other, and
                    // lists on either side are merged.
                    editor.mergeAdjacentLists(startParagraph, targetParagraph, listMergeComingUp);
                } else if (findEmbedAncestor(editor, rangeStart) == null && clampedEnd != rangeEnd && startParagraph != targetParagraph) {
                    editor.remove(rangeStart + 1, startParagraph.getEndOffset() - rangeStart - 1);
                    editor.remove(startParagraph.getEndOffset(), targetParagraph.getStartOffset() - startParagraph.getEndOffset());
                } else {
                    // A plain removal, used when no paragraph join or end-of-document case
                    // applies.
                    editor.remove(rangeStart, span);
                }

                if (pendingParagraphEnd) {
                    Element element = null;
                    // The loop stops at the first ancestor that is neither BODY nor HTML.
                    // `element` stays null only when the ancestor list is empty.
                    for (Iterator elements = ancestors.iterator(); elements.hasNext() &&
                            (ElementUtils.getTag(element = (Element) elements.next()) == HTML.Tag.BODY || ElementUtils.getTag(element) == HTML.Tag.HTML);) {
                    }
                    if (element != null) {
                        editor.removeElement(element);
                    } else {
                        logger.debug("Potential corruption of Track Changes, attempting to recover. " +
                                " Detected element removal required but cannot find element.");
                    }
                }

            }
        });
        // Applied state flips only after the batch, so `getEndAffectedRange` inside the batch
        // still returns the uncollapsed end.
        super.setApplied(true);
        return true;
    }

    /**
     * Climbs from the character element at `offset` and returns the nearest embed ancestor, or
     * null when no ancestor is an embed.
     */
    private static Element findEmbedAncestor(EditorDocument editor, int offset) {
        Element element = editor.getCharacterElement(offset);
        while (element != null && !EmbedElements.isEmbed(element)) {
            element = element.getParentElement();
        }
        return element;
    }

    /**
     * A paragraph that holds only its newline, such as one spanning offsets 5 to 6.
     */
    private static boolean isEmptyParagraph(Element element) {
        return element.getEndOffset() == element.getStartOffset() + 1;
    }

    /**
     * Descends from `top` to `from` by looking up the child at `from`'s start offset at each
     * level. It records every non-IMPLIED tag, `from`'s own included and `top`'s excluded. It
     * returns an empty list when `top` is `from`.
     */
    private static List<HTML.Tag> collectTags(Element from, Element top) {
        List<HTML.Tag> tags = new ArrayList<HTML.Tag>();
        while (top != from) {
            top = ElementUtils.getElementAtOffset(top, from.getStartOffset());
            HTML.Tag tag;
            if ((tag = ElementUtils.getTag(top)) != HTML.Tag.IMPLIED) {
                tags.add(tag);
            }
        }
        return tags;
    }

    /**
     * Does nothing when not applied. The change marker is inserted first, then this operation is
     * serialized to XML and loaded back with applying disabled, and the operation is marked
     * unapplied.
     */
    public void undoRemoval(EditorDocument editor) throws BadLocationException, TransformerFactoryConfigurationError {
        if (!isApplied()) {
            return;
        }
        // The change marker is restored in the document before the serialized remove markup is
        // written, so the loader sees the marker in place.
        super.capturePositions(editor);
        applyMarkup(editor);
        try {
            String markup = OperationSerializer.toXmlString(Encodings.UTF8, Collections.singleton((Operation)this));
            ChangeLoader loader;
            (loader = new ChangeLoader(editor, attributes, Encodings.UTF8)).disableApplying();
            loader.load(markup);
        } catch (Exception e) {
            logger.error("Failed to undo remove element operation.", e);
        }
        // Runs even when loading failed, because the exception is only logged.
        super.setApplied(false);
    }

    /**
     * The end may be one past the document length, to allow for the implicit trailing newline. A
     * start past the length fails, and the start offset is reported as the error position.
     */
    private void checkRange(EditorDocument document) throws BadLocationException {
        if (getStartAffectedRange() > document.getLength() || getEndAffectedRange() > document.getLength() + 1) {
            throw new BadLocationException("Invalid remove location: " + getStartAffectedRange() + '-' + getEndAffectedRange(), getStartAffectedRange());
        }
    }

    /**
     * Climbs from `top` through its parents while each is covered by [start, end). Each one is
     * inserted at the front, so the list runs outermost first.
     */
    private List<Element> collectElements(Element top, int start, int end) {
        List<Element> elements = new ArrayList<Element>();
        while (isCovered(top, start, end)) {
            elements.add(0, top);
            top = top.getParentElement();
        }
        return elements;
    }

    /**
     * An element counts as covered when it starts at or after `start` and ends at or before the
     * effective end. The effective end is one greater when the range reaches the document length
     * and the element is a P, or when `pendingParagraphEnd` is set. For example, with end 20 at
     * document length, a P spanning 12 to 21 is covered.
     */
    protected boolean isCovered(Element element, int start, int end) {
        return start <= element.getStartOffset()
                && (end == element.getDocument().getLength()
                    && isParagraph(element)
                    || pendingParagraphEnd
                        ? end + 1 : end) >= element.getEndOffset();

    }

    /**
     * Prefers the live position captured for undo. Otherwise it uses the base start.
     */
    @Override
    public int getStartAffectedRange() {
        return affectedRanges != null ? affectedRanges[0].getOffset() : super.getStartAffectedRange();
    }

    /**
     * An applied removal has zero width, so its end equals its start. A pending one uses the
     * captured end position when present, or `endOffset` otherwise.
     */
    @Override
    public int getEndAffectedRange() {
        return isApplied() ? getStartAffectedRange() : affectedRanges != null ? affectedRanges[1].getOffset() : endOffset;
    }

    @Override
    public boolean isStrikeThrough() {
        return true;
    }

    /**
     * Moves the end by the same amount as the start, keeping the length. A start moving from 10 to
     * 12 takes an end of 15 to 17.
     */
    @Override
    protected final void moveStart(int newStart) {
        endOffset += newStart - getStartAffectedRange();
        super.moveStart(newStart);
    }

    /**
     * Order matters, since the first matching branch wins. When `mergeRange` returns null, control
     * skips the remaining branches and falls through to the base merge at the end.
     */
    @Override
    public final Collection<Operation> mergeWith(EditorDocument editor, Change change,
            boolean flag, Collection<Operation> operations) throws BadLocationException {
        // An applied removal that touches or overlaps this pending one shrinks this range by the
        // applied delta. The range is dropped when nothing remains.
        if (change instanceof ElementOperation) {
            Collection<Operation> result;
            if ((result = mergeRange(editor, change)) != null) {
                return result;
            }
        } else if (change instanceof RemoveOperation && change.isApplied() && !isApplied()) {
            // When an applied removal touches or overlaps this pending one, the length change is
            // accumulated and the start is not shifted. A range the removal took all of (the
            // user's own typing, removed by them) is dropped, as below.
            if (isOverlapping(change) || isAdjacent(change)) {
                adjustLength(change.getLengthDelta());
                if (getEndAffectedRange() > getStartAffectedRange()) {
                    return pairWith(change);
                }
                return Collections.emptyList();
            }
            // A removal before this range shifts both ends left by its delta, capped at zero. With
            // this range at [20,30) and a removal at 5 with delta -4, `offset1` is max(-15,-4) =
            // -4 and `offset2` is max(-4,-25) = -4, giving [16,26). A removal at 40 yields
            // positive values that are capped to no shift.
            int offset1 = Math.max(change.getStartAffectedRange() - getStartAffectedRange(), change.getLengthDelta());
            if (offset1 > 0) {
                offset1 = 0;
            }
            int offset2 = Math.max(change.getLengthDelta(), change.getStartAffectedRange() - getEndAffectedRange());
            if (offset2 > 0) {
                offset2 = 0;
            }
            int start = getStartAffectedRange() + offset1;
            int end = getEndAffectedRange() + offset2;
            moveStart(start);
            setLength(end - start);
            if (getEndAffectedRange() > getStartAffectedRange()) {
                return wrapResult(change);
            }
            return Collections.emptyList();
        } else if (!(this instanceof ElementOperation) && change instanceof RemoveOperation && isApplied() && !change.isApplied() && !flag) {
            return pairWith(change);
        } else if (!(this instanceof ElementOperation) && isRelated(change) && !overlaps(change)) {
            return Collections.singleton(change);
        } else if (change instanceof ListOperation) {
            if (change instanceof ListIndentOperation) {
                adjustTags((ListIndentOperation) change, true);
            }
            if (change.getStartAffectedRange() >= getStartAffectedRange()
                    && change.getEndAffectedRange() <= getEndAffectedRange()) {
                change.undo(editor);
                return wrapResult(change);
            }
            return pairWith(change);
        } else if (change instanceof InsertOperation && isApplied() && change.getStartAffectedRange() == getStartAffectedRange()) {
            return pairWith(change);
        }
        // The base merge is forced when `flag` is set, or when a mergeable non-element removal
        // covers all of this range.
        return super.mergeWith(editor, change, !(change instanceof ElementOperation) &&
                OperationMerger.canMerge(change, this) &&
                change instanceof RemoveOperation &&
                change.getStartAffectedRange() <= getStartAffectedRange() &&
                change.getEndAffectedRange() >= getEndAffectedRange() || flag, operations);
    }

    /**
     * List-indent operations only adjust tag depths and are then passed to the base. An applied
     * removal at the same start is accepted outright, unless it has a higher local id and the base
     * refuses it.
     */
    @Override
    public final boolean consume(EditorDocument editor, Operation operation) {
        if (operation instanceof ListIndentOperation) {
            adjustTags((ListIndentOperation) operation, false);
        } else if (operation instanceof RemoveOperation && operation.isApplied() && operation.getStartAffectedRange() == getStartAffectedRange()) {
            if (operation.getLocalId() > getLocalId() && !super.consume(editor, operation)) {
                return false;
            }
            return true;
        }
        return super.consume(editor, operation);
    }

    /**
     * `direction` is +1 when the indent is being undone and -1 when it is kept. An outdent at the
     * same start moves depth from the end side to the start side regardless of direction. An
     * indent of 1 at the same start changes `endTagDepth` by 2 × direction. An indent ending at
     * this start changes `startTagDepth` the same way.
     */
    private void adjustTags(ListIndentOperation elementOperation, boolean undo) {
        int direction = undo ? 1 : -1;
        if (elementOperation.getIndentAmount() < 0) {
            if (getStartAffectedRange() == elementOperation.getStartAffectedRange()) {
                startTagDepth -= elementOperation.getIndentAmount();
                endTagDepth += elementOperation.getIndentAmount();
            }
        } else if (getStartAffectedRange() == elementOperation.getStartAffectedRange()) {
            endTagDepth += 2 * elementOperation.getIndentAmount() * direction;
        } else if (elementOperation.getEndAffectedRange() == getStartAffectedRange()) {
            startTagDepth += 2 * elementOperation.getIndentAmount() * direction;
        }
    }

    /**
     * `incomingEnd` treats the change's length delta as a span, whatever its sign. Returning null
     * tells `mergeWith` that no case applied.
     */
    protected Collection<Operation> mergeRange(EditorDocument editor, Change change) throws BadLocationException {
        int incomingEnd = change.getStartAffectedRange() + Math.abs(change.getLengthDelta());

        // This range lies inside the change, so only the change is kept.
        if (getEndAffectedRange() <= incomingEnd && getStartAffectedRange() >= change.getStartAffectedRange()) {
            return Collections.singleton(change);
        } else if (change.getStartAffectedRange() >= getStartAffectedRange() && incomingEnd <= getEndAffectedRange()) {
            change.undo(editor);
            return wrapResult(change);
        } else if (change.getStartAffectedRange() < getStartAffectedRange() && incomingEnd > getStartAffectedRange()) {
            int offset = getStartAffectedRange() - change.getStartAffectedRange();
            adjustLength(change.getLengthDelta() + offset);
            moveStart(change.getStartAffectedRange());
            return pairWith(change);
        } else if (change.getStartAffectedRange() > getStartAffectedRange() &&
                change.getStartAffectedRange() < getEndAffectedRange()) {
            int offset = incomingEnd - getEndAffectedRange();
            adjustLength(change.getLengthDelta() + offset);
            return pairWith(change);
        } else if (change.getStartAffectedRange() >= getEndAffectedRange()) {
            return pairWith(change);
        } else if (change.getStartAffectedRange() == getStartAffectedRange() &&
                incomingEnd == getEndAffectedRange()) {
            return Collections.singleton(change);
        }
        return null;
    }

    /**
     * Adds `lengthDelta` to the current length while keeping the start. It relies on `setLength`
     * recomputing `endOffset`.
     */
    private void adjustLength(int lengthDelta) {
        setLength(getEndAffectedRange() - getStartAffectedRange() + lengthDelta);
    }

    /**
     * Zero-delta removals, that is pending ones, are unioned into this range. Overlapping applied
     * removals are undone and reapplied as one range. Other removals, and changes starting at this
     * same start, push the start by their delta, and anything else goes to `combineInto`.
     */
    @Override
    protected Collection<Operation> resolveOverlap(EditorDocument editor, Change otherChange, Collection<Operation> operations) throws BadLocationException {
        if (otherChange instanceof RemoveOperation) {
            // When the other removal starts earlier, its tag depths are taken, because they
            // describe the boundary at the new start. `endOffset` is set after `moveStart`, so the
            // union's end is kept.
            if (otherChange.getLengthDelta() == 0) {
                int newEnd = Math.max(getEndAffectedRange(), otherChange.getEndAffectedRange());
                if (otherChange.getStartAffectedRange() < getStartAffectedRange()) {
                    startTagDepth = ((RemoveOperation) otherChange).startTagDepth;
                    endTagDepth = ((RemoveOperation) otherChange).endTagDepth;
                }
                moveStart(Math.min(getStartAffectedRange(), otherChange.getStartAffectedRange()));
                endOffset = newEnd;
                return wrapResult(otherChange);
            }

            if (!(otherChange instanceof ElementOperation) && isApplied() && otherChange.isApplied() && overlaps(otherChange)) {
                RemoveOperation other = (RemoveOperation) otherChange;
                int undoStart = other.getStartAffectedRange();
                int undoLength = other.getLengthDelta();

                RemoveOperation first;
                RemoveOperation second;

                // The removal that starts at the shared start is undone first. The second is then
                // placed at the first's end with zero depths and a kept paragraph, so its marker
                // sits in plain text after the first's.
                if (getStartAffectedRange() == other.getStartAffectedRange()) {
                    first = this;
                    second = other;
                } else {
                    first = other;
                    second = this;
                }

                first.undoRemoval(editor);

                second.moveStart(first.getEndAffectedRange());
                second.startTagDepth = 0;
                second.endTagDepth = 0;
                second.keepParagraph = true;
                second.undoRemoval(editor);

                // After both undos, this operation spans from the first start to the second end
                // and is applied again as a single removal.
                int firstStart = first.getStartAffectedRange();
                int secondEnd = second.getEndAffectedRange();

                moveStart(firstStart);
                endOffset = secondEnd;
                apply(editor);

                // The other removal gets back its original start and length and is marked applied
                // through the base setter. This leaves it describing its own part inside the
                // combined result.
                other.moveStart(undoStart);
                other.setLength(Math.abs(undoLength));
                other.setAppliedOnBase(true);
                return wrapResult(otherChange);
            }

            // Shifts this start by the other removal's length delta and keeps both operations.
            moveStart(getStartAffectedRange() + otherChange.getLengthDelta());
            return pairWith(otherChange);
        }

        if (otherChange.getStartAffectedRange() - getStartAffectedRange() == 0) {
            moveStart(getStartAffectedRange() + otherChange.getLengthDelta());
            return pairWith(otherChange);
        }

        return combineInto(editor, otherChange, operations);
    }

    /**
     * Attaches the other change to this operation, and this operation becomes the sole result.
     */
    private Collection<Operation> wrapResult(Change otherChange) {
        otherChange.attachTo(this);
        return Collections.singleton((Operation)this);
    }

    /**
     * True when the other change starts at this start, or when `startOf` for it equals this start.
     */
    private boolean overlaps(Operation otherChange) {
        return otherChange.getStartAffectedRange() == getStartAffectedRange() || startOf(otherChange) == getStartAffectedRange();
    }

    /**
     * Splitting at either end returns this operation unchanged. Otherwise this keeps [start,
     * offset) and a new removal with the same author and date takes [offset, end).
     */
    @Override
    public Collection<Operation> split(EditorDocument editor, int offset) {
        if (offset == getStartAffectedRange() || offset == getEndAffectedRange()) {
            return Collections.singleton((Operation)this);
        }

        RemoveOperation operation = new RemoveOperation(offset, getEndAffectedRange(), attributes);
        operation.setAuthor(getAuthor());
        operation.setDate(getDate());

        endOffset = offset;

        return pairWith(operation);
    }

    /**
     * Zero while pending. Once applied it is the negative removed length, for example -5 for start
     * 10 and `endOffset` 15.
     */
    @Override
    public int getLengthDelta() {
        return isApplied() ? getStartAffectedRange() - endOffset : 0;
    }

    @Override
    public String getDescription() {
        return ResourceStrings.getString(1484);
    }

    @Override
    public int hashCode() {
        return getStartAffectedRange();
    }

    @Override
    public String toString() {
        return "Remove(" + getStartAffectedRange() + ',' + getEndAffectedRange() + ')';
    }

    /**
     * Adds `type` to the base attributes, using the value from `getType`.
     */
    @Override
    final AttributesImpl getAttributes() {
        AttributesImpl attributesImpl = super.getAttributes();
        SaxAttributeWriter.addStringAttribute(attributesImpl, "type", getType());
        return attributesImpl;
    }

    public String getType() {
        return "range";
    }

    /**
     * Writes a remove element holding `removedContent`, followed by `closeTags` and `openTags`
     * when a paragraph join set them. `removedContent` must already exist, so this needs `apply`
     * to have run.
     */
    @Override
    public final void writeTo(ContentHandler handler) throws SAXException {
        AttributesImpl attrs = new AttributesImpl();
        SaxAttributeWriter.startElement(handler, "remove", getAttributes());
        SaxAttributeWriter.writeNewLine(handler);
        SaxAttributeWriter.writeIndent(handler);
        SaxAttributeWriter.startElement(handler, "removedContent", attrs);
        removedContent.writeTo(handler);
        SaxAttributeWriter.endElement(handler, "removedContent");
        SaxAttributeWriter.writeNewLine(handler);
        if (closeTags != null) {
            SaxAttributeWriter.startElement(handler, "closeTags", attrs);
            writeTags(handler, closeTags);
            SaxAttributeWriter.endElement(handler, "closeTags");
            SaxAttributeWriter.writeNewLine(handler);
        }
        if (openTags != null) {
            SaxAttributeWriter.startElement(handler, "openTags", attrs);
            writeTags(handler, openTags);
            SaxAttributeWriter.endElement(handler, "openTags");
            SaxAttributeWriter.writeNewLine(handler);
        }
        SaxAttributeWriter.endElement(handler, "remove");
    }

    /**
     * Writes the tags as nested empty elements, so [UL, LI] becomes UL, LI, end LI, end UL. The
     * list is reversed for the end tags and then reversed back, which leaves the caller's order
     * unchanged.
     */
    private static void writeTags(ContentHandler handler, List<HTML.Tag> tags) throws SAXException {
        AttributesImpl attributesImpl = new AttributesImpl();
        for (HTML.Tag tag : tags) {
            SaxAttributeWriter.startElement(handler, tag.toString(), attributesImpl);
        }

        Collections.reverse(tags);
        for (HTML.Tag tag : tags) {
            SaxAttributeWriter.endElement(handler, tag.toString());
        }

        Collections.reverse(tags);
    }

    /**
     * The local `endOffset` shadows the field and prefers the captured end position. The walk
     * keeps a stack of opened items. Each is either a covered branch element or an attribute set
     * opened to wrap text whose enclosing block is only partly covered.
     */
    protected final void buildContent(EditorDocument editor, final AttributeStreamWriter streamWriter) throws BadLocationException {
        int endValue = endOffset;
        if (affectedRanges != null) {
            endValue = affectedRanges[1].getOffset();
        }
        final int endOffset = endValue;

        final Stack<Object> startedObjects = new Stack<Object>();

        ElementTreeIterator iterator = new ElementTreeIterator(editor.getDefaultRootElement());
        while (iterator.hasNext()) {
            Element element = iterator.next();

            // Before handling each element, items on the stack that it no longer lies inside are
            // closed.
            closeStaleTags(streamWriter, startedObjects, element);

            // Each leaf's text is clipped to the range. For a leaf at [5,12) with the range
            // [8,20), characters 8 to 11 are kept.
            if (element.isLeaf()) {
                int start = Math.max(getStartAffectedRange(), element.getStartOffset());
                int end = Math.min(element.getEndOffset(), endOffset);

                if (start < end) {
                    // Text with no open enclosing item first opens its parent's attributes, with
                    // an implied parent written as P, so the text has a block around it.
                    if (startedObjects.isEmpty()) {
                        startedObjects.push(copyAttributes(streamWriter, element.getParentElement()));
                    }
                    streamWriter.addContent(editor.getText(start, end - start), element.getAttributes());
                }
            } else if (isCovered(element, getStartAffectedRange(), endOffset) && ElementUtils.getTag(element) != HTML.Tag.IMPLIED) {
                startedObjects.push(element);
                emitAttributes(true, streamWriter, element.getAttributes());
            }
        }

        closeAll(streamWriter, startedObjects);

        Element startParagraph = editor.getParagraphElement(getStartAffectedRange());
        Element endParagraph = editor.getParagraphElement(getEndAffectedRange());

        // When the range spans two paragraphs, the end paragraph's tag is written as an empty
        // start and end pair in two cases. One is a P end paragraph whose start paragraph is
        // neither P, heading nor implied, when the range does not end at that P's start. The other
        // is two paragraph-like blocks when the range ends at the second's start but does not
        // begin at the first's start.
        if (startParagraph != endParagraph &&
                (isParagraph(endParagraph) &&
                        !isParagraph(startParagraph) &&
                        !ElementUtils.isHeading(startParagraph) &&
                        !ElementUtils.isImplied(startParagraph)

                        ? getEndAffectedRange() != endParagraph.getStartOffset()
                        : isParagraphLike(endParagraph) && isParagraphLike(startParagraph) &&
                            getEndAffectedRange() == endParagraph.getStartOffset() &&
                            getStartAffectedRange() != startParagraph.getStartOffset()))
        {
            streamWriter.endTag(ElementUtils.getTagFromAttributes(
                    copyAttributes(streamWriter, editor.getParagraphElement(getEndAffectedRange()))));
        }
    }

    /**
     * Copies the element's attributes, names an implied element P, emits the start tag, and
     * returns the copy so a matching end tag can be written.
     */
    private static MutableAttributeSet copyAttributes(AttributeStreamWriter streamWriter, Element element) {
        MutableAttributeSet attrs = AttributeCopier.copy(element.getAttributes());
        if (ElementUtils.isImplied(element)) {
            attrs.addAttribute(AttributeSet.NameAttribute, HTML.Tag.P);
        }
        emitAttributes(true, streamWriter, attrs);
        return attrs;
    }

    private static boolean isParagraphLike(Element element) {
        return isParagraph(element) || ElementUtils.isHeading(element);
    }

    private static boolean isParagraph(Element element) {
        return ElementUtils.getTag(element) == HTML.Tag.P;
    }

    /**
     * Pops and closes opened elements that end at or before `element` starts. Opened attribute
     * sets are closed only when the next element is a branch, so consecutive leaves share one
     * wrapper. The loop stops at the first item that should stay open.
     */
    private static void closeStaleTags(AttributeStreamWriter writer, Stack<?> startedObjects, Element element) {
        while (!startedObjects.isEmpty()) {
            Object obj = startedObjects.peek();
            if (obj instanceof Element) {
                Element e;
                if ((e = (Element) obj).getEndOffset() <= element.getStartOffset()) {
                    emitAttributes(false, writer, e.getAttributes());
                    startedObjects.pop();
                    continue;
                }
            } else if (!element.isLeaf()) {
                emitAttributes(false, writer, (AttributeSet) obj);
                startedObjects.pop();
                continue;
            }
            break;
        }
    }

    /**
     * A stack lists its bottom first, so reversing it closes the innermost items first. The stack
     * is left reversed afterwards.
     */
    private static void closeAll(AttributeStreamWriter writer, List<?> startedObjects) {
        Collections.reverse(startedObjects);
        for (Object obj : startedObjects) {
            if (obj instanceof AttributeSet) {
                emitAttributes(false, writer, (AttributeSet) obj);
            } else {
                Element element;
                if (ElementUtils.getTag(element = (Element) obj) != HTML.Tag.IMPLIED) {
                    emitAttributes(false, writer, element.getAttributes());
                }
            }
        }
    }

    /**
     * A start adds a start-tag part carrying the whole attribute set. An end writes only the tag
     * named in the attributes.
     */
    private static void emitAttributes(boolean start, AttributeStreamWriter writer, AttributeSet attributes) {
        if (start) {
            writer.parts.add(new AttributeStreamWriter.StartTagPart(attributes));
        } else {
            writer.endTag(ElementUtils.getTagFromAttributes(attributes));
        }
    }

    /**
     * Needs `affectedRanges` to be captured first, and clears them at the end so the getters fall
     * back to the fields.
     */
    @Override
    public final void applyMarkup(EditorDocument editor) throws BadLocationException {
        int start = affectedRanges[0].getOffset();
        Element parent = editor.getParagraphElement(start);
        // Past the document end, the marker is appended after an ancestor that sits `startTagDepth
        // - endTagDepth - 1` levels up. For depths 3 and 1 that is the paragraph's parent.
        if (start > editor.getLength()) {
            int depth = startTagDepth - endTagDepth - 1;
            Element current = parent;
            for (int i = 0; i < depth; i++) {
                current = current.getParentElement();
            }
            try {
                String html = EditLiveWriter.elementHtml(current);
                String s = "<change" + EditLiveWriter.attributesToString((AttributeSet) createMarkAttributes("both"), (ConfigSettings) null) + '>';
                editor.setOuterHTML(current, html + s);
            } catch (IOException e) {
                logger.error("IOException while inserting change marker.", e);
            }
        } else {
            // A start inside a paragraph has no block boundary to pop or push, so any depths are
            // cleared.
            if (parent != null &&
                    parent.getStartOffset() != start &&
                    (startTagDepth != 0 ||
                    endTagDepth != 0)) {
                this.startTagDepth = 0;
                this.endTagDepth = 0;
            }
            ElementSpecRulesEngine specs = new ElementSpecRulesEngine();
            specs.setEditor(editor);
            // The marker either opens a new block before itself or closes the implied paragraph
            // after itself, depending on `keepParagraph`.
            if (keepParagraph) {
                specs.openBlock();
            }
            specs.setPopDepth(startTagDepth);
            specs.setPushDepth(endTagDepth);
            specs.flushDepths(start);
            specs.handleSimpleTag(ExtraHtmlTag.change, createMarkAttributes("both"));
            if (!keepParagraph) {
                specs.closeTag(HTML.Tag.IMPLIED);
            }
            specs.commit(start, false, false);
        }
        affectedRanges = null;
    }

    /**
     * Depths are counted from the common ancestor of `startElement` and the paragraph just before
     * the start. `startTagDepth` counts steps down to that earlier paragraph, and `endTagDepth`
     * counts steps down to `startElement`'s parent.
     */
    protected final void computeTags(EditorDocument editor, Element startElement) {
        Element previousParagraph = editor.getParagraphElement(getStartAffectedRange() - 1);
        Element commonAncestor = ElementUtils.findCommonAncestor(startElement, previousParagraph);
        startTagDepth = ElementUtils.countAncestorSteps(commonAncestor, previousParagraph);
        endTagDepth = ElementUtils.countAncestorSteps(commonAncestor, startElement.getParentElement());
        // A branch whose first child is a leaf, and which is the only child of a block container,
        // adds one push level and sets `skipFirstTag`.
        if (!startElement.isLeaf() && startElement.getElement(0).isLeaf() && ElementUtils.isBlockContainerTag(
                ElementUtils.getTag(startElement.getParentElement())) && startElement.getParentElement().getElementCount() == 1) {
            skipFirstTag = true;
            endTagDepth++;
        } else {
            skipFirstTag = false;
        }

        boolean topLevel = ElementUtils.getTag(commonAncestor) == HTML.Tag.BODY && startElement.getStartOffset() == getStartAffectedRange();
        // The paragraph is kept for a leaf start element, or for one whose first child is a leaf
        // when it is not a BODY-level element starting at the range start.
        keepParagraph = startElement.isLeaf() || startElement.getElement(0).isLeaf() && !topLevel;
    }

    /**
     * Chooses the start's character element, unless the start and end character elements lie at
     * different depths below their common ancestor, in which case it takes the end's.
     */
    private Element getBoundaryElement(EditorDocument editor) {
        int start = getStartAffectedRange();
        Element boundary;
        Element rangeElement = editor.getCharacterElement(start);
        Element endElement = editor.getCharacterElement(getEndAffectedRange());
        Element commonAncestor = ElementUtils.findCommonAncestor(rangeElement, endElement);
        if (rangeElement != endElement && commonAncestor != null) {
            int depth1 = ElementUtils.countAncestorSteps(commonAncestor, rangeElement);
            int depth2 = ElementUtils.countAncestorSteps(commonAncestor, endElement);
            if (depth1 != depth2) {
                boundary = editor.getCharacterElement(getEndAffectedRange());
            } else {
                boundary = editor.getCharacterElement(getStartAffectedRange());
            }
        } else {
            boundary = editor.getCharacterElement(getStartAffectedRange());
        }
        // When the range ends exactly at a paragraph end, the boundary climbs from the character
        // element's parent through covered ancestors. It stops below BODY, and the outermost
        // covered element is excluded by `subList`.
        if (editor.getParagraphElement(getEndAffectedRange() - 1).getEndOffset() == getEndAffectedRange()) {
            boundary = boundary.getParentElement();
            List<Element> list = collectElements(boundary, getStartAffectedRange(), getEndAffectedRange());
            if (!list.isEmpty()) {
                list = list.subList(1, list.size());
                while (ElementUtils.getTag(boundary.getParentElement()) != HTML.Tag.BODY && list.contains(boundary)) {
                    boundary = boundary.getParentElement();
                }
            }
        }
        return boundary;
    }

    /**
     * Length is measured from the current start, so setting a length of 4 at start 16 gives an end
     * of 20.
     */
    @Override
    protected final void setLength(int length) {
        endOffset = getStartAffectedRange() + length;
    }

    /**
     * Levels between the boundary's start and end sides, less one, and less one more when
     * `skipFirstTag` is set. Depths 3 and 1 give 1, or 0 with the skip.
     */
    public final int getDepth() {
        int depth = Math.abs(startTagDepth - endTagDepth) - 1;
        if (skipFirstTag) {
            depth--;
        }
        return depth;
    }

    public final Map<String, String> getAttributeMap() {
        return attributes;
    }

    /**
     * Only sets the flag that `apply` checks before adjusting a removal at a table cell's end.
     */
    public final void markDetached() {
        detached = true;
    }

    // calls the base implementation directly, bypassing subclass overrides
    private void setAppliedOnBase(boolean applied) {
        super.setApplied(applied);
    }
}
