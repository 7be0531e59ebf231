/*
 * Immutable pair of int bounds compared by value; nothing checks that start is at most end, and
 * toString prints it as "[start .. end]".
 */
package com.lorvoria.editlive.data;

public final class Range {
    private final int start;
    private final int end;

    private Range(int _start, int _end) {
        start = _start;
        end = _end;
    }

    // Ranges are (generally) immutable.
    public static Range range(int start, int end) {
        return new Range(start, end);
    }

    public final int getEnd() {
        return end;
    }

    public final int getStart() {
        return start;
    }

    public final String toString() {
        return "[" + start + " .. " + end + "]";
    }

    public final boolean equals(Object o) {
        Range other = (Range) o;
        return (start == other.start) && (end == other.end);
    }

    /**
     * Combines both bounds, so range(2, 5) hashes to 31*2+5 = 67, matching the fields equals
     * compares.
     */
    public final int hashCode() {
        return (31 * start) + end;
    }
}
