package app.editor;

import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.JTextComponent;
import javax.swing.text.Position;

/**
 * A simple class for encapsulating a text range.
 */
final class TextRange implements Comparable {
    /** The text component owning this range. */
    private final JTextComponent component;

    /** the absolute start position of this range */
    private final Position start;

    /** the absolute end position of this range */
    private final Position end;
    /**
     * When true the caret position is not passed to the engine for this range.
     */
    private final boolean ignoreCaret;

    /**
     * Creates a new text range.
     *
     * @param component the text component owning this range
     * @param start the start of the range (the absolute value)
     * @param end the end of the range (the absolute value)
     * @param ignoreCaret true if the caret proximity should be ignored
     * @throws BadLocationException if the start or end property are not legal
     * document offsets.
     */
    public TextRange(JTextComponent component, int start, int end,
                    boolean ignoreCaret) throws BadLocationException {
        this.component = component;
        Document doc = this.component.getDocument();
        // Positions follow document edits, so getStart and getEnd may differ from the constructor
        // values later.
        this.start = doc.createPosition(start);
        this.end = doc.createPosition(end);
        this.ignoreCaret = ignoreCaret;
    }

    /**
     * Retrieves the start of this range.
     *
     * @return the start
     */
    public final int getStart() {
        return start.getOffset();
    }

    /**
     * Retrieves the end of this range.
     *
     * @return the end
     */
    public final int getEnd() {
        return end.getOffset();
    }

    /**
     * Retrieves the text component owning this range.
     *
     * @return the text component
     */
    public final JTextComponent getComponent() {
        return component;
    }

    /**
     * Attempts to merges this range with another one.
     *
     * @param other the other range to merge
     * @throws BadLocationException if anything goes wrong
     * @return null if the two ranges do not overlap or can not be merged, the
     * new instance if they can
     */
    public final TextRange merge(TextRange other) throws BadLocationException {
        // Ranges merge only when they belong to the same component and touch or overlap; shared
        // end points count as overlap.
        boolean normalise = false;
        if (this.component == other.component) {
            if ((getStart() <= other.getStart()) && (getEnd() >= other.getStart())) {
                normalise = true;
            } else if ((getStart() <= other.getEnd()) && (getStart() >= other.getStart())) {
                normalise = true;
            }
        }

        if (normalise) {
            // The merged range always clears ignoreCaret, whatever either input had.
            return new TextRange(this.component, Math.min(getStart(), other.getStart()),
                        Math.max(getEnd(), other.getEnd()), false);
        } else {
            return null;
        }
    }

    /** {@inheritDoc} */
    @Override
    public final int hashCode() {
        // Only the start is hashed; ranges equal by start and end still share a hash.
        return getStart();
    }

    /** {@inheritDoc} */
    @Override
    public final boolean equals(Object obj) {
        if (obj instanceof TextRange) {
            TextRange other = (TextRange) obj;
            return (getStart() == other.getStart()) && (getEnd() == other.getEnd());
        } else {
            return false;
        }
    }

    /** {@inheritDoc} */
    @Override
    public final String toString() {
        return new StringBuilder("Range(").append(getStart())
            .append(", ").append(getEnd()).append(") ").toString();
    }

    /**
     * Is the "ignore caret" flag set for this range?
     *
     * @return true if the caret should be ignored for this range
     */
    public final boolean isIgnoreCaret() {
        return ignoreCaret;
    }

    /**
     * Compare one text range to another.  Ranges can be ordered based on their
     * start position first, and then their end position where there is a
     * tie.
     *
     * @param obj the object to compare to
     * @return the comparison result
     */
    @Override
    public final int compareTo(Object obj) {
        TextRange other = (TextRange) obj;
        // Subtraction is safe here because document offsets are non-negative ints.
        int compare = getStart() - other.getStart();
        if (compare == 0) {
            return getEnd() - other.getEnd();
        } else {
            return compare;
        }
    }
}
