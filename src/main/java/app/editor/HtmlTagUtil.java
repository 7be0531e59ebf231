package app.editor;

import com.lorvoria.editlive.data.Range;

import java.util.ArrayList;
import java.util.List;

import javax.swing.text.AttributeSet;
import javax.swing.text.Element;
import javax.swing.text.JTextComponent;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLDocument;

/**
 * Finds the text an inline tag (such as a link) covers: the runs of text next to each other that
 * carry the tag.
 */
public final class HtmlTagUtil {

    private HtmlTagUtil() {
    }

    /**
     * The range the tag would apply to at the selection: the whole tag the selection (or the
     * caret) starts in, optionally selected; else the selection itself.
     *
     * @param pane       the editor
     * @param tag        the inline tag, such as A
     * @param attributes the attributes of the tag that tell one tag from the next (such as href)
     * @param select     whether the tag's range becomes the selection
     * @return the range, or empty for a caret that is in no such tag
     */
    public static Maybe<Range> applyTagToSelection(JTextComponent pane, HTML.Tag tag, List<?> attributes, boolean select) {
        HTMLDocument document = (HTMLDocument) pane.getDocument();
        int start = Math.min(pane.getSelectionStart(), pane.getSelectionEnd());
        int end = Math.max(pane.getSelectionStart(), pane.getSelectionEnd());
        // Outside the tag, a caret gives an empty result and a selection gives itself.
        if (tagAttributes(document.getCharacterElement(start), tag) == null) {
            return start == end ? Maybe.<Range>empty() : Maybe.some(Range.range(start, end));
        }
        Range range = expandRange(document, tag, attributes, start, Math.max(start, end), true);
        if (select) {
            pane.select(range.getStart(), range.getEnd());
        }
        return Maybe.some(range);
    }

    /**
     * Widens the range over the runs before and after it that carry the tag.
     *
     * @param sameValues whether those runs must give the listed attributes the values the run at
     *                   begin gives them; else any run with the tag and one of them counts
     */
    public static Range expandRange(HTMLDocument document, HTML.Tag tag, List<?> attributes, int begin, int end, boolean sameValues) {
        AttributeSet reference = tagAttributes(document.getCharacterElement(begin), tag);
        if (reference == null) {
            return Range.range(begin, end);
        }
        int start = begin;
        // Walks back one run at a time while the run before also carries a matching tag.
        while (start > 0) {
            Element before = document.getCharacterElement(start - 1);
            if (!matches(tagAttributes(before, tag), reference, attributes, sameValues)) {
                break;
            }
            start = before.getStartOffset();
        }
        // The range reaches at least the end of the run at begin.
        int finish = Math.max(end, document.getCharacterElement(begin).getEndOffset());
        while (finish < document.getLength()) {
            Element after = document.getCharacterElement(finish);
            if (!matches(tagAttributes(after, tag), reference, attributes, sameValues)) {
                break;
            }
            finish = after.getEndOffset();
        }
        return Range.range(start, finish);
    }

    /** The ranges of the tags that lie in the editor's selection (or at its caret). */
    public static List<Range> findTagRanges(EditLivePane editor, HTML.Tag tag, List<?> attributes) {
        HTMLDocument document = editor.getLorvoriaDocument();
        int start = Math.min(editor.getSelectionStart(), editor.getSelectionEnd());
        int end = Math.max(editor.getSelectionStart(), editor.getSelectionEnd());
        List<Range> ranges = new ArrayList<Range>();
        int offset = start;
        // The loop runs at least once, so a caret with no selection still looks at the run it is
        // in. The offset moves to each run's end, so the loop ends.
        do {
            Element run = document.getCharacterElement(offset);
            if (tagAttributes(run, tag) != null) {
                Range range = expandRange(document, tag, attributes, run.getStartOffset(), run.getEndOffset(), true);
                // Runs of one tag widen to the same range, which is listed only once.
                if (!ranges.contains(range)) {
                    ranges.add(range);
                }
            }
            offset = run.getEndOffset();
        } while (offset < end);
        return ranges;
    }

    private static AttributeSet tagAttributes(Element run, HTML.Tag tag) {
        Object value = run.getAttributes().getAttribute(tag);
        // For an inline tag the run holds the tag's attributes as a set. Any other value counts as
        // no tag.
        return value instanceof AttributeSet ? (AttributeSet) value : null;
    }

    private static boolean matches(AttributeSet candidate, AttributeSet reference, List<?> attributes, boolean sameValues) {
        if (candidate == null) {
            return false;
        }
        // An empty list matches any run with the tag. Otherwise at least one listed attribute must
        // be set, and with sameValues each must equal the reference's value, where two nulls count
        // as equal.
        boolean anyDefined = attributes.isEmpty();
        for (Object attribute : attributes) {
            Object value = candidate.getAttribute(attribute);
            if (sameValues && !NullSafeEquality.equal(value, reference.getAttribute(attribute))) {
                return false;
            }
            anyDefined |= value != null;
        }
        return anyDefined;
    }
}
