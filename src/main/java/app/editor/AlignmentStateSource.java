package app.editor;

import com.lorvoria.editlive.common.ElementUtils;
import com.lorvoria.editlive.common.TextEvent;
import com.lorvoria.editlive.java2.editor.EditorDocument;
import com.lorvoria.editlive.java2.editor.RuleSource;
import com.lorvoria.editlive.model.html.SectionTag;

import java.util.Collection;
import java.util.Collections;

import javax.swing.text.AttributeSet;
import javax.swing.text.Element;
import javax.swing.text.html.CSS;
import javax.swing.text.html.HTML;

/**
 * Sends one event with the alignment code for the caret's paragraph. The value 16 means no
 * alignment was found.
 */
public final class AlignmentStateSource implements TextEventSource {
    public AlignmentStateSource() {
    }

    @Override
    public final Collection<TextEvent> createEvents(EditLivePane editor) {
        final AttributeSet paragraphAttrs = editor.getParagraphAttributes();
        int alignmentType = readTextAlign(paragraphAttrs);
        // CSS text-align comes first. The HTML align attribute is tried only if that is unset, and
        // then the ancestor elements.
        if (alignmentType == 16) {
            if (paragraphAttrs.isDefined(HTML.Attribute.ALIGN)) {
                alignmentType = alignValue(paragraphAttrs.getAttribute(HTML.Attribute.ALIGN));
            }
            if (alignmentType == 16) {
                EditorDocument doc = editor.getLorvoriaDocument();
                Element element = doc.getCharacterElement(editor.getSelectionStart());
                while (element != null) {
                    alignmentType = readTextAlign(((RuleSource) doc.getStyleSheet()).getOrCreateStyleAttributes(element));
                    if (alignmentType != 16) {
                        break;
                    }

                    HTML.Tag eltTag = ElementUtils.getTag(element);
                    // The walk stops at a table cell or section, so alignment on an enclosing
                    // table or section is not picked up.
                    if ((eltTag == HTML.Tag.TD) || (SectionTag.isSection(eltTag))) {
                        break;
                    }

                    element = element.getParentElement();
                }
            }
        }

        return Collections.singletonList(EditorEvents.create(alignmentType));
    }

    private static int readTextAlign(AttributeSet paragraphAttrs) {
        int alignmentType = 16;
        // CSS text-align attribute; 16 when it is not set
        final Object cssAlign = paragraphAttrs.getAttribute(CSS.Attribute.TEXT_ALIGN);
        if (cssAlign != null) {
            alignmentType = alignValue(cssAlign);
        }
        return alignmentType;
    }

    /**
     * Matching is by exact lowercase string, so "Left" or "LEFT" gives 16.
     */
    private static int alignValue(Object alignValue) {
        if ("left".equals(alignValue.toString())) {
            return 17;
        }
        if ("center".equals(alignValue.toString())) {
            return 18;
        }
        if ("right".equals(alignValue.toString())) {
            return 19;
        }
        return 16;
    }

    @Override
    public final void reset() {
    }
}
