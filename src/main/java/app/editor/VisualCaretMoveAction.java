/*
 * Moves the caret one visual step in a SwingConstants direction, or extends the selection that
 * way, on an EditLivePane with its EditorCaret. actionPerformed asks the text UI for the next
 * visual position and skips positions the caret reports as being on an element. When not
 * extending, it passes the result to adjustForTemporaryParagraph, which may retarget it to a
 * section or block edge through helpers that insert a paragraph with the
 * OperationDocumentModifier. The modifier stays disabled during the move, and a paragraph that was
 * pending before the move may then be removed.
 */
package app.editor;

import com.lorvoria.editlive.common.ElementUtils;
import com.lorvoria.editlive.java2.editor.RuleSource;
import com.lorvoria.editlive.java2.editor.EditorDocument;
import com.lorvoria.editlive.java2.editor.OperationDocumentModifier;
import com.lorvoria.editlive.java2.editor.lists.ListActions;
import com.lorvoria.editlive.model.html.SectionTag;

import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;

import javax.swing.SwingConstants;
import javax.swing.plaf.TextUI;
import javax.swing.text.BadLocationException;
import javax.swing.text.Element;
import javax.swing.text.Position;
import javax.swing.text.StyleConstants;
import javax.swing.text.TextAction;
import javax.swing.text.html.CSS;
import javax.swing.text.html.HTML;

public class VisualCaretMoveAction extends TextAction {
    private static final com.lorvoria.apache.commons.logging.Log LOG = com.lorvoria.apache.commons.logging.LogFactory.getLog(VisualCaretMoveAction.class);

    static {
        new AttributeSetImpl().addAttribute(StyleConstants.NameAttribute, HTML.Tag.IMPLIED);
    }

    /**
     * When true, only the dot moves and the mark stays; when false, the dot is set outright and
     * the temporary-paragraph adjustment runs.
     */
    private final boolean extendSelection;

    /**
     * A SwingConstants direction. NORTH and WEST count as start mode, SOUTH and EAST as end mode,
     * and any other value is neither.
     */
    private final int moveType;

    /**
     * Supplies the pending paragraph and performs paragraph inserts and removals.
     */
    private final OperationDocumentModifier editorHelper;

    public VisualCaretMoveAction(final String name, final boolean extendSelection, final int moveType, final OperationDocumentModifier editorHelper) {
        super(name);
        this.editorHelper = editorHelper;
        this.extendSelection = extendSelection;
        this.moveType = moveType;
    }


    public void actionPerformed(final ActionEvent e) {
        // The event's component must be an EditLivePane; any other JTextComponent fails this cast.
        final EditLivePane textComponent = (EditLivePane) getTextComponent(e);

        if (textComponent != null) {

            final EditorCaret caret = textComponent.getLorvoriaCaret();

            final int oldDot = caret.getDot();
            // Raises the depth limit to Integer.MAX_VALUE, replacing any limit an earlier action
            // set, such as the one CaretSelectAction sets.
            caret.setDepthLimit(Integer.MAX_VALUE);
            final Element ce = caret.getDotElement();
            final Object tag = ce.getAttributes().getAttribute(StyleConstants.NameAttribute);
            if (tag != HTML.Tag.CONTENT) {
                /* Outside of content, a change of depth is the whole move */
                final int oldDepth = caret.getDepth();
                caret.setDepth(Integer.MAX_VALUE);
                // An unchanged depth, for instance when the caret is already at its deepest level,
                // falls through to the visual move.
                if (caret.getDepth() != oldDepth) {
                    return;
                }
            }
            // The remembered x position for vertical moves, kept so that repeated up and down
            // steps return to the same column.
            Point magicCaretPosition = caret.getMagicCaretPosition();

            try {
                // Read before the modifier is disabled; this paragraph is the one considered for
                // removal after the move.
                final Element tempPara = editorHelper.getPendingParagraph();
                // Stays disabled until the finally block, so a failure during the move still
                // re-enables it.
                editorHelper.setDisabled(true);

                // Single-slot out parameter that getNextVisualPositionFrom fills with the bias of
                // the position it returns.
                final Position.Bias[] bias = new Position.Bias[1];
                final TextUI textUI = textComponent.getUI();
                Position.Bias bedBias = caret.getDotBias();
                int nextPos;
                // With no remembered position, a vertical move seeds one from the current dot's
                // view rectangle, so later steps keep this column.
                if (magicCaretPosition == null && (moveType == SwingConstants.NORTH || moveType == SwingConstants.SOUTH)) {
                    final Rectangle r = textUI.modelToView(textComponent, oldDot, bedBias);
                    magicCaretPosition = new Point(r.x, r.y);
                }

                // The first visual step is computed inline and then stepped past any positions the
                // caret reports as on an element.
                nextPos = skipHiddenPositions(textComponent,
                        caret, bias, textUI, bedBias,
                        textUI.getNextVisualPositionFrom(
                                textComponent, oldDot, bedBias,
                                moveType, bias));

                if (!extendSelection) {
                    // If we're not extending the selection, then adjust nextPos for the hidden paragraph
                    nextPos = adjustForTemporaryParagraph(textComponent, nextPos, oldDot);
                }


                // The UI may leave the bias slot empty; Forward is then used.
                if (bias[0] == null) {
                    bias[0] = Position.Bias.Forward;
                }

                if (extendSelection) {
                    caret.extendDotWithBias(nextPos, bias[0]);
                } else {
                    caret.setDotWithBias(nextPos, bias[0]);
                }
                // Re-applied after the dot moves, because setting the dot can clear the remembered
                // position.
                if (magicCaretPosition != null && (moveType == SwingConstants.NORTH || moveType == SwingConstants.SOUTH)) {
                    textComponent.getCaret().setMagicCaretPosition(magicCaretPosition);
                }

                // Clean-up of the paragraph that was pending before this move.
                if (tempPara != null) {
                    final boolean startMode = isStartMode();
                    final boolean endMode = isEndMode();
                    // Start-mode moves always qualify. End-mode moves qualify unless the pending
                    // paragraph is a BODY child that ends where BODY ends.
                    if (startMode || (endMode && !(ElementUtils.getTag(tempPara.getParentElement()) == HTML.Tag.BODY
                            && tempPara.getParentElement().getEndOffset() == tempPara.getEndOffset()))) {
                        final Element bodyElement = ElementUtils.findAncestorByTag(HTML.Tag.BODY, tempPara);

                        // The paragraph is removed only when non-empty, and is kept when it is a
                        // direct BODY child while the caret started at BODY's start and did not
                        // move; for example, with BODY starting at 0, an old dot of 0 and a dot
                        // still at 0, it stays.
                        if ((tempPara.getParentElement() != bodyElement || oldDot != bodyElement.getStartOffset() ||
                                oldDot != caret.getDot()) && tempPara.getStartOffset() != tempPara.getEndOffset()
                                ) {
                            editorHelper.removeElement(tempPara);
                        }
                    }
                }
            } catch (BadLocationException ex) {
                // The failure is logged at debug level only, and nothing reaches the caller.
                LOG.debug("Failed to determine next visual position.", ex);
            } finally {
                editorHelper.setDisabled(false);
            }
        }
    }

    /**
     * Keeps stepping while the caret reports the candidate as on an element, and stops when the UI
     * returns the same offset again. Every step starts from the original dot bias, and the bias
     * slot ends up holding the last step's bias.
     */
    private int skipHiddenPositions(final EditLivePane textComponent, final EditorCaret caret, final Position.Bias[] bias, final TextUI textUI, Position.Bias bedBias, int nextPos) throws BadLocationException {
        while (caret.isOnElement(nextPos)) {
            final int lastPos = nextPos;
            nextPos = textUI.getNextVisualPositionFrom(textComponent, nextPos, bedBias, moveType, bias);
            if (lastPos == nextPos) break;
        }
        return nextPos;
    }

    /**
     * Returns nextPos unchanged when temporary paragraphs are off, or when the move stays within a
     * section or between neighbouring paragraphs. Otherwise it tries, in order: side-by-side
     * sections, leaving a nested section, entering a table or section block, and differing section
     * depths. It may return a section edge, where the helpers insert a paragraph. Any exception is
     * logged, and the offset reached so far is returned.
     */
    private int adjustForTemporaryParagraph(final EditLivePane textComponent, int nextPos, final int oldDot) {
        if (!ParagraphSettings.isTemporaryParagraphsEnabled()) return nextPos;
        final int originalNextPos = nextPos;
        try {
            final EditorDocument doc = textComponent.getLorvoriaDocument();
            final Element oldPara = doc.getParagraphElement(oldDot);
            final Element nextPara = doc.getParagraphElement(nextPos);
            // Both sections come from findAncestorInTagSet and either can be null; the checks
            // below test for null before using them.
            final Element oldAcaSection = ElementUtils.findAncestorInTagSet(oldPara);
            Element acaSection = ElementUtils.findAncestorInTagSet(nextPara);

            final boolean moveWithinSection = (
                    /* We're in the same section but we're not on the same paragraph */
                    (oldAcaSection == acaSection && nextPos != oldDot) ||
                    /* The section we came from is floated */
                    (SectionTag.isSection(oldAcaSection) && isFloated(doc, oldAcaSection)) ||
                    /* Both sections share a list, or an ancestor whose content editable value is the default */
                    (oldAcaSection != null && acaSection != null
                            && (ListActions.isListElement(ElementUtils.findCommonAncestor(oldAcaSection, acaSection))
                            || ContentEditableChecker.getEditableValue(ElementUtils.findCommonAncestor(oldAcaSection, acaSection).getAttributes()).isEmpty()))
                    );

            // Any one of the three conditions returns the UI's offset unchanged.
            if (moveWithinSection) return originalNextPos;

            // Steps between neighbouring paragraphs pass unchanged when both are longer than one
            // character, or when the old one is a single character and nothing is pending; for
            // example, an empty paragraph of length 1 moving to its sibling.
            final boolean multiLP = areAdjacentParagraphs(oldPara, nextPara);
            if (multiLP && spansMultipleChars(oldPara) && spansMultipleChars(nextPara) && oldPara != nextPara) return originalNextPos;
            if (areAdjacentParagraphs(oldPara, nextPara) && (!spansMultipleChars(oldPara) && editorHelper.getPendingParagraph() == null) && oldPara != nextPara) {
                return originalNextPos;
            }
            // Look for the old section next to the new section or one of its ancestors
            boolean movingInMixedText = false;
            // Starts as the old section and may be set to null further down, when the new section
            // is found to be deeper.
            Element beCA = oldAcaSection;
            if (beCA != null) {
                Element fainULCA = acaSection;
                while (fainULCA != null) {
                    // Climbs from the new section through its tag-set ancestors; if one of them is
                    // an adjacent sibling of the old section, the move is between side-by-side
                    // sections.
                    if (ElementUtils.areAdjacentSiblings(beCA, fainULCA)) {
                        movingInMixedText = true;
                        break;
                    }
                    fainULCA = ElementUtils.findAncestorInTagSet(fainULCA.getParentElement());
                }
            }
            if (movingInMixedText) {
                // Start mode lands at the old section's start and end mode at its end, each
                // through a helper that may insert a paragraph there.
                return isStartMode() ? getLineStartOffset(beCA) : getLineEndOffset(beCA);
            }

            // nextPos left the old section, which is nested in another section
            if (beCA != null && isOffsetOutside(beCA, nextPos) && ElementUtils.findAncestorInTagSet(beCA.getParentElement()) != null) {
                // Reached only when the old section has a tag-set ancestor of its own, so it is
                // nested.
                nextPos = isStartMode() ? adjustForParentStart(beCA, acaSection, nextPos) : adjustForParentEnd(beCA, nextPos);
                return nextPos;
            }

            // We just moved to a block boundary
            if (beCA != null && (nextPos != oldDot) && ((getChildAt(beCA, oldDot) != getChildAt(beCA, nextPos))
                    && !isOffsetOutside(beCA, nextPos))) {

                // Goes three levels below the old section at nextPos to find the block being
                // entered; a TABLE or a section there counts as a block boundary.
                final Element cachedData = descendToLeaf(beCA, nextPos);
                final HTML.Tag cTag = ElementUtils.getTag(cachedData);
                if (cTag == HTML.Tag.TABLE || SectionTag.isSection(cTag)) { // Table or a section, aka 'Block boundary'
                    // The edges are swapped: a start-mode move lands at the block's end, and an
                    // end-mode move at its start.
                    return isStartMode() ? getLineEndOffset(cachedData) : getLineStartOffset(cachedData);
                }
            }

            // When the sections sit at different depths, climb from the new section towards the old one
            boolean lowerParentLevelElementHack = false;
            // -1 when there is no new section, 1 when only the old one is missing, and otherwise
            // the absolute difference of each section's steps from their common ancestor; for
            // example, 2 steps and 3 steps give 1.
            final int depthDifference;
            if (acaSection == null) {
                depthDifference = -1;
            } else if (beCA == null) {
                depthDifference = 1;
            } else {
                final Element commonAncestor = ElementUtils.findCommonAncestor(beCA, acaSection);
                final int thisRelativeDepth = ElementUtils.countAncestorSteps(commonAncestor, beCA);
                final int nextRelativeDepth = ElementUtils.countAncestorSteps(commonAncestor, acaSection);
                depthDifference = Math.abs(thisRelativeDepth - nextRelativeDepth);
            }
            if (depthDifference > 0) {
                Element nextAncestor;
                // Climbs the new section's tag-set ancestors until none is left or the old section
                // is reached. acaSection moves up only while the next ancestor is neither null nor
                // the old section.
                for (Element seekULCA = ElementUtils.findAncestorInTagSet(acaSection.getParentElement());
                     seekULCA != null && seekULCA != beCA; seekULCA = nextAncestor) {
                    lowerParentLevelElementHack = true;
                    nextAncestor = ElementUtils.findAncestorInTagSet(seekULCA.getParentElement());
                    if (nextAncestor != null && nextAncestor != beCA) {
                        acaSection = seekULCA;
                    }
                }
                // Any climb step, even one that left acaSection where it was, clears the old
                // section, so the later branch uses the new section's edges.
                if (lowerParentLevelElementHack) {
                    beCA = null;
                }
            }
            // Jump NORTH/SOUTH
            final Element rootContainer = ElementUtils.findBodyOrTableAncestor(oldPara);
            if (beCA != null) {
                if (isStartMode()) {
                    // Past the old section's start, and with the section not at the container's
                    // start, the start adjustment applies only when the preceding sibling is
                    // floated; otherwise it always applies.
                    if (nextPos > beCA.getStartOffset() && beCA.getStartOffset() != rootContainer.getStartOffset()) {
                        // Only when the preceding sibling is floated
                        final EditorDocument editorDocument = doc;
                        final Element potentialFloatElement = beCA.getParentElement().getElement(ElementUtils.getIndexInParent(beCA) - 1);
                        if (isFloated(editorDocument, potentialFloatElement)) {
                            nextPos = adjustForParentStart(beCA, acaSection, nextPos);
                        }
                    } else {
                        nextPos = adjustForParentStart(beCA, acaSection, nextPos);
                    }
                } else if (isEndMode()) {
                    final int endOffset = beCA.getEndOffset();
                    // The end adjustment applies when nextPos reached or passed the section's end,
                    // or when the section ends with the container and both sections sit at the
                    // same depth.
                    if (nextPos >= endOffset || (endOffset == rootContainer.getEndOffset() && depthDifference == 0)) {
                        nextPos = adjustForParentEnd(beCA, nextPos);
                    }
                }
            } else if (lowerParentLevelElementHack && acaSection != null) {
                //Root it out from the parent level we found it at
                if (isStartMode()) {
                    // Swapped again: start mode takes the found section's end, and end mode its
                    // start.
                    nextPos = getLineEndOffset(acaSection);
                } else if (isEndMode()) {
                    nextPos = getLineStartOffset(acaSection);
                }
            } else {
                if (isStartMode()) {
                    Element whereAre = ElementUtils.getPreviousSibling(oldPara);
                    // The caret goes to the preceding sibling's start only when that sibling
                    // begins the container and is an implied rule.
                    if (whereAre.getStartOffset() == rootContainer.getStartOffset() && ElementUtils.isImpliedRule(whereAre)) {
                        nextPos = getLineStartOffset(whereAre);
                    }
                }
            }

        } catch (Exception e) {
            // Any exception keeps the offset computed so far; nothing is rethrown.
            LOG.error("Unable to insert temporary paragraph", e);
        }
        // A changed offset schedules a PreferenceRefreshTask, so the leaf view at the new offset
        // is laid out again later.
        if (originalNextPos != nextPos) {
            Dispatch.runLater(new PreferenceRefreshTask(textComponent, nextPos));
        }
        return nextPos;
    }

    private boolean isStartMode() {
        return (this.moveType == SwingConstants.NORTH || this.moveType == SwingConstants.WEST);
    }

    private boolean isEndMode() {
        return (this.moveType == SwingConstants.SOUTH || this.moveType == SwingConstants.EAST);
    }

    /**
     * Whether both paragraphs sit directly below their common ancestor, or one of them
     * sits one level deeper than that.
     */
    private static boolean areAdjacentParagraphs(final Element beforeMe, final Element afterMe) {
        // Counts each paragraph's steps up to their common ancestor; true only for the pairs
        // (1,1), (2,1) and (1,2), so siblings under one parent give (1,1).
        final Element ancestor = ElementUtils.findCommonAncestor(beforeMe, afterMe);
        final int oldSteps, nextSteps;
        oldSteps = ElementUtils.countAncestorSteps(ancestor, beforeMe);
        nextSteps = ElementUtils.countAncestorSteps(ancestor, afterMe);

        //adjacent cases
        if ((oldSteps == 1 && nextSteps == 1) || (oldSteps == 2 && nextSteps == 1) || (oldSteps == 1 && nextSteps == 2)) {
            return true;
        }

        return false;
    }

    private static boolean spansMultipleChars(final Element oldPara) {
        // True when the length is greater than one; a paragraph holding only its line end has
        // length 1 and does not count.
        return oldPara.getEndOffset() - oldPara.getStartOffset() > 1;
    }

    /**
     * Always takes exactly three getChildAt steps, each picking the child whose range holds the
     * offset.
     */
    private static Element descendToLeaf(final Element parentCa, final int offset) {
        Element ca = parentCa;
        ca = getChildAt(ca, offset);
        ca = getChildAt(ca, offset);
        ca = getChildAt(ca, offset);
        return ca;
    }

    private static Element getChildAt(final Element parent, final int offset) {
        // getElementIndex maps the offset to the index of the child that contains it.
        return parent.getElement(parent.getElementIndex(offset));
    }

    private static boolean isOffsetOutside(final Element acaSectionX, final int nextPos) {
        // The start is inclusive and the end exclusive: for a section at [5,9), offsets 5 to 8 are
        // inside and 9 is outside.
        return !(nextPos >= (acaSectionX.getStartOffset()) && (acaSectionX.getEndOffset()) > nextPos);
    }

    private static boolean isFloated(final EditorDocument doc, final Element acaSection) {
        // Reads the element's CSS float through the document's style sheet, which must be a
        // RuleSource; only left and right count as floated.
        final Object floatAtt = ((RuleSource) doc.getStyleSheet()).getOrCreateStyleAttributes(acaSection).getAttribute(CSS.Attribute.FLOAT);
        return "left".equals(floatAtt) || "right".equals(floatAtt);
    }

    /**
     * Leaves nextPos unchanged when the container is the new section's tag-set parent; otherwise
     * moves to the container's start, but only at a block boundary before it.
     */
    private int adjustForParentStart(final Element container, final Element weAreHere, int nextPos) throws BadLocationException {
        // Already inside this container
        if (weAreHere != null && container == ElementUtils.findAncestorInTagSet(weAreHere.getParentElement())) {
            return nextPos;
        }
        if (ElementUtils.isAtBlockBoundaryBefore(container.getParentElement(), ElementUtils.getIndexInParent(container))) {
            nextPos = getLineStartOffset(container);
        }
        return nextPos;
    }

    private int adjustForParentEnd(final Element acaSection, int nextPos) throws BadLocationException {
        // Moves to the section's end only when a block boundary follows it among its siblings.
        if (ElementUtils.isAtBlockBoundaryAfter(acaSection.getParentElement(), ElementUtils.getIndexInParent(acaSection))) {
            nextPos = getLineEndOffset(acaSection);
        }
        return nextPos;
    }

    /**
     * If notifyCaretMove returns false, falls back to the previous sibling's start, or to the
     * parent's start when there is no previous sibling; for example, a section at [10,20) after a
     * sibling at [4,10) yields 4.
     */
    private int getLineStartOffset(final Element e) throws BadLocationException {
        final int o = e.getStartOffset();
        if (!notifyCaretMove(e, o)) {
            Element pSibby = ElementUtils.getPreviousSibling(e);
            if (pSibby == null) {
                pSibby = e.getParentElement();
            }
            return pSibby.getStartOffset();
        }
        return o;
    }

    /**
     * Unlike the start helper, this returns the element's end offset even when notifyCaretMove
     * returns false.
     */
    private int getLineEndOffset(final Element e) throws BadLocationException {
        final int o = e.getEndOffset();
        notifyCaretMove(e, o);
        return o;
    }

    /** @return false if the element is a section and temporary paragraphs are disabled */
    private boolean notifyCaretMove(final Element paraEquiv, final int newPos) throws BadLocationException {
        final Element beCA = paraEquiv.getParentElement();
        if (SectionTag.isSection(paraEquiv) && !ParagraphSettings.isTemporaryParagraphsEnabled()) return false;

        // Inserts a paragraph at newPos under the element's parent, so it lands just before the
        // element for a start offset and just after it for an end offset.
        editorHelper.insertParagraphAt(newPos, beCA);
        return true;
    }

}
