/*
 * Reports the alignment at the caret as a single text event and applies alignment commands to the
 * selected blocks. createEvents checks three places in turn: the paragraph's CSS text-align, then
 * its HTML align attribute, then the style attributes of the elements from the caret upward. The
 * upward climb stops at a table cell or section. alignmentFor turns an action code into a value,
 * which applyAlignment writes as text-align on each block the selection covers. No state is kept,
 * so reset does nothing.
 */
package app.editor;

import com.lorvoria.editlive.common.ElementUtils;
import com.lorvoria.editlive.common.TextEvent;
import com.lorvoria.editlive.java2.editor.DocumentModifier;
import com.lorvoria.editlive.java2.editor.EditorDocument;
import com.lorvoria.editlive.java2.editor.RuleSource;
import com.lorvoria.editlive.model.html.SectionTag;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;


import javax.swing.text.AttributeSet;
import javax.swing.text.Element;
import javax.swing.text.html.CSS;
import javax.swing.text.html.HTML;

public final class AlignmentStateSource implements TextEventSource {
    public AlignmentStateSource() {
    }

    @Override
    public final Collection<TextEvent> createEvents(EditLivePane editor) {
        final AttributeSet paragraphAttrs = editor.getParagraphAttributes();
        int alignmentType = readTextAlign(paragraphAttrs);
        // The HTML align attribute is read only when CSS gave no left, center or right, so CSS
        // wins when both are set.
        if (alignmentType == TextEvent.ALIGN_UPDATE_NONE) {
            if (paragraphAttrs.isDefined(HTML.Attribute.ALIGN)) {
                alignmentType = alignValue(paragraphAttrs.getAttribute(HTML.Attribute.ALIGN));
            }
            // Still nothing: climb from the character element at the selection start, reading the
            // style attributes the style sheet builds for each element until one yields a
            // recognised text-align.
            if (alignmentType == TextEvent.ALIGN_UPDATE_NONE) {
                EditorDocument doc = editor.getLorvoriaDocument();
                Element element = doc.getCharacterElement(editor.getSelectionStart());
                while (element != null) {
                    alignmentType = readTextAlign(((RuleSource) doc.getStyleSheet()).getOrCreateStyleAttributes(element));
                    if (alignmentType != TextEvent.ALIGN_UPDATE_NONE) {
                        break;
                    }

                    HTML.Tag eltTag = ElementUtils.getTag(element);
                    // A table cell or section still has its own style read before the loop stops.
                    // Alignment set further out is not reported: a span in a td with no text-align
                    // gives none even if the table is centred.
                    if ((eltTag == HTML.Tag.TD) || (SectionTag.isSection(eltTag))) {
                        break;
                    }

                    element = element.getParentElement();
                }
            }
        }

        // There is always exactly one event. It is ALIGN_UPDATE_NONE when no source gave left,
        // center or right, so a "justify" value also reports none.
        return Collections.singletonList(EditorEvents.create(alignmentType));
    }

    /**
     * The alignment command's value: 35 aligns right, 36 left, 37 centre (the events the
     * alignright, alignleft and aligncenter actions send); null for any other command.
     */
    public static String alignmentFor(int command) {
        switch (command) {
            case TextEvent.ALIGN_RIGHT_ACTION:
                return "right";
            case TextEvent.ALIGN_LEFT_ACTION:
                return "left";
            case TextEvent.ALIGN_CENTER_ACTION:
                return "center";
            default:
                return null;
        }
    }

    /**
     * Aligns every paragraph the selection touches (the caret's paragraph when nothing is
     * selected): CSS text-align takes the value, and an HTML align attribute goes, so the two
     * cannot disagree. An implied paragraph is aligned through the block that holds it; the body
     * itself is never aligned.
     */
    public static void applyAlignment(DocumentModifier modifier, EditLivePane pane, String value) {
        final EditorDocument doc = pane.getLorvoriaDocument();
        final RuleSource styleSheet = (RuleSource) doc.getStyleSheet();
        final int start = pane.getSelectionStart();
        final int selectionEnd = pane.getSelectionEnd();
        // A selection ending at a paragraph's first offset does not take that paragraph in.
        final int end = selectionEnd > start ? selectionEnd - 1 : start;

        final List<Element> blocks = new ArrayList<Element>();
        int offset = start;
        // The loop steps paragraph by paragraph, jumping each time to the current paragraph's end
        // offset, which is the next paragraph's first offset. The length + 1 bound lets the offset
        // equal to the document length be visited. Example: start 0, end 12 with paragraphs [0,5)
        // and [5,20) visits offsets 0 and 5, then stops at 20.
        while (offset <= end && offset < doc.getLength() + 1) {
            final Element paragraph = doc.getParagraphElement(offset);
            Element block = paragraph;
            if (ElementUtils.getTag(block) == HTML.Tag.IMPLIED && block.getParentElement() != null) {
                block = block.getParentElement();
            }
            // Several implied paragraphs under one block resolve to the same parent, which must be
            // updated only once. The body is skipped.
            if (ElementUtils.getTag(block) != HTML.Tag.BODY && !blocks.contains(block)) {
                blocks.add(block);
            }
            // This guards against looping forever if a paragraph's end offset does not move past
            // the current offset.
            if (paragraph.getEndOffset() <= offset) {
                break;
            }
            offset = paragraph.getEndOffset();
        }

        // Both alignment keys are handed to the modifier for removal alongside the new text-align,
        // so an old align attribute cannot outlive the change.
        final Collection<Object> toRemove = Arrays.<Object>asList(CSS.Attribute.TEXT_ALIGN, HTML.Attribute.ALIGN);
        for (final Element block : blocks) {
            final AttributeSetImpl update = new AttributeSetImpl();
            // Each block gets a fresh attribute set, with the value stored through the style
            // sheet's CSS conversion.
            styleSheet.addCSSAttribute(update, CSS.Attribute.TEXT_ALIGN, value);
            modifier.setElementAttributes(block, update, toRemove);
        }
    }

    /**
     * Returns ALIGN_UPDATE_NONE when the set has no text-align or an unrecognised one.
     */
    private static int readTextAlign(AttributeSet paragraphAttrs) {
        int alignmentType = TextEvent.ALIGN_UPDATE_NONE;
        // CSS text-align attribute; 16 when it is not set
        final Object cssAlign = paragraphAttrs.getAttribute(CSS.Attribute.TEXT_ALIGN);
        if (cssAlign != null) {
            alignmentType = alignValue(cssAlign);
        }
        return alignmentType;
    }

    /**
     * The value's string form is compared, so CSS value objects and plain strings both match. The
     * match is exact and case-sensitive: "Center" gives none.
     */
    private static int alignValue(Object alignValue) {
        if ("left".equals(alignValue.toString())) {
            return TextEvent.ALIGN_UPDATE_LEFT;
        }
        if ("center".equals(alignValue.toString())) {
            return TextEvent.ALIGN_UPDATE_CENTER;
        }
        if ("right".equals(alignValue.toString())) {
            return TextEvent.ALIGN_UPDATE_RIGHT;
        }
        return TextEvent.ALIGN_UPDATE_NONE;
    }

    @Override
    public final void reset() {
    }
}
