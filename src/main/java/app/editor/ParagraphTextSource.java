/*
 * Feeds one paragraph to text layout as an attributed character iterator. setRoot takes a snapshot
 * of the characters, plus each child view's start and font; the cursor methods then walk that
 * snapshot, and the run methods split it at child boundaries. Only the index changes between
 * calls, so one setRoot serves any number of passes until the paragraph changes, and every
 * attribute shares the same runs.
 */
package app.editor;

import java.awt.Font;
import java.awt.font.TextAttribute;
import java.text.AttributedCharacterIterator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.swing.text.BadLocationException;
import javax.swing.text.GlyphView;
import javax.swing.text.View;

/**
 * The text of a paragraph as the line break measurer reads it: the characters of the paragraph's
 * logical view, each run of them carrying the font of the glyph view that shows it and the
 * paragraph's run direction. Indices count from the paragraph's start; toIndex and toOffset
 * convert to and from document offsets.
 */
final class ParagraphTextSource implements AttributedCharacterIterator {

    /**
     * The characters as of the last setRoot; empty before the first call or when the read fails.
     */
    private String text = "";
    private View root;
    private int index;
    /**
     * One entry per child: runStarts[i] is child i's start relative to the paragraph base, and
     * runFonts[i] is its font, or null when the child is not a glyph view.
     */
    private int[] runStarts = new int[0];
    private Font[] runFonts = new Font[0];
    /**
     * Null when the paragraph element sets no direction.
     */
    private Object runDirection;

    /**
     * Reads the text and the fonts of the logical view's children.
     */
    void setRoot(View root) {
        this.root = root;
        runDirection = root.getElement().getAttributes().getAttribute(TextAttribute.RUN_DIRECTION);
        int base = root.getStartOffset();
        int end = root.getEndOffset();
        try {
            text = root.getDocument().getText(base, end - base);
        } catch (BadLocationException e) {
            // The runs are still built from the children, so with empty text their starts can lie
            // past the end; getRunLimit clamps for that.
            text = "";
        }
        int n = root.getViewCount();
        runStarts = new int[n];
        runFonts = new Font[n];
        for (int i = 0; i < n; i++) {
            View v = root.getView(i);
            runStarts[i] = v.getStartOffset() - base;
            runFonts[i] = v instanceof GlyphView ? ((GlyphView) v).getFont() : null;
        }
        index = 0;
    }

    int toIndex(int offset) {
        // Uses the live start, not the base read in setRoot: if the base was 100 and the paragraph
        // now starts at 104, offset 110 gives index 6.
        return offset - start();
    }

    int toOffset(int textIndex) {
        return textIndex + start();
    }

    /** The paragraph's start now: an edit before the paragraph moves it without a new setRoot. */
    private int start() {
        return root == null ? 0 : root.getStartOffset();
    }

    /**
     * The last child whose start is at or before the index, found by a linear scan; -1 when there
     * are no children or the first one starts later. With starts {0, 5, 12}, index 7 gives run 1.
     */
    private int runAt(int at) {
        int run = -1;
        for (int i = 0; i < runStarts.length && runStarts[i] <= at; i++) {
            run = i;
        }
        return run;
    }

    @Override
    public char first() {
        index = 0;
        return current();
    }

    @Override
    public char last() {
        index = text.isEmpty() ? 0 : text.length() - 1;
        return current();
    }

    @Override
    public char current() {
        return index >= 0 && index < text.length() ? text.charAt(index) : DONE;
    }

    @Override
    public char next() {
        // Stops at the end index, so repeated calls keep returning DONE without moving further.
        if (index < text.length()) {
            index++;
        }
        return current();
    }

    @Override
    public char previous() {
        if (index <= 0) {
            return DONE;
        }
        index--;
        return current();
    }

    @Override
    public char setIndex(int position) {
        // The end index itself is allowed and yields DONE.
        if (position < 0 || position > text.length()) {
            throw new IllegalArgumentException("index " + position + " outside 0.." + text.length());
        }
        index = position;
        return current();
    }

    @Override
    public int getBeginIndex() {
        return 0;
    }

    @Override
    public int getEndIndex() {
        return text.length();
    }

    @Override
    public int getIndex() {
        return index;
    }

    @Override
    public Object clone() {
        try {
            // Object.clone copies the fields shallowly, so a clone shares the text and the run
            // arrays and moves only its own index.
            return super.clone();
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public int getRunStart() {
        int run = runAt(index);
        // Run -1 counts as starting at 0, and max guards against a child that begins before the
        // base.
        return run < 0 ? 0 : Math.max(0, runStarts[run]);
    }

    @Override
    public int getRunStart(AttributedCharacterIterator.Attribute attribute) {
        return getRunStart();
    }

    @Override
    public int getRunStart(Set<? extends AttributedCharacterIterator.Attribute> attributes) {
        return getRunStart();
    }

    @Override
    public int getRunLimit() {
        int run = runAt(index);
        // With starts {0, 5, 12} and 20 characters, index 7 gives a limit of 12 and index 15 gives
        // 20; run -1 ends at runStarts[0].
        return run + 1 < runStarts.length ? Math.min(text.length(), runStarts[run + 1]) : text.length();
    }

    @Override
    public int getRunLimit(AttributedCharacterIterator.Attribute attribute) {
        return getRunLimit();
    }

    @Override
    public int getRunLimit(Set<? extends AttributedCharacterIterator.Attribute> attributes) {
        return getRunLimit();
    }

    @Override
    public Map<AttributedCharacterIterator.Attribute, Object> getAttributes() {
        int run = runAt(index);
        Map<AttributedCharacterIterator.Attribute, Object> attributes = new HashMap<AttributedCharacterIterator.Attribute, Object>();
        // The paragraph's direction, so a row's layout does not take it from its first strong letter.
        if (runDirection != null) {
            attributes.put(TextAttribute.RUN_DIRECTION, runDirection);
        }
        if (run >= 0 && runFonts[run] != null) {
            attributes.put(TextAttribute.FONT, runFonts[run]);
        }
        return attributes;
    }

    @Override
    public Object getAttribute(AttributedCharacterIterator.Attribute attribute) {
        return getAttributes().get(attribute);
    }

    @Override
    public Set<AttributedCharacterIterator.Attribute> getAllAttributeKeys() {
        // Both keys are listed whether or not this paragraph supplies them.
        Set<AttributedCharacterIterator.Attribute> keys = new HashSet<AttributedCharacterIterator.Attribute>();
        keys.add(TextAttribute.FONT);
        keys.add(TextAttribute.RUN_DIRECTION);
        return keys;
    }
}
