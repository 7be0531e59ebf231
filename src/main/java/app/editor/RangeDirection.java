package app.editor;

/**
 * The free part of a row, from start to end, filled in reading order: from the start for
 * left-to-right rows, from the end for right-to-left ones.
 */
public final class RangeDirection {

    private final int start;
    private final int end;
    private final boolean rightToLeft;

    private RangeDirection(int start, int end, boolean rightToLeft) {
        this.start = start;
        this.end = end;
        this.rightToLeft = rightToLeft;
    }

    public static RangeDirection ltr(int start, int end) {
        return new RangeDirection(start, end, false);
    }

    public static RangeDirection rtl(int start, int end) {
        return new RangeDirection(start, end, true);
    }

    /**
     * Places an item of the width whether it fits or not: the x it goes at and the range left.
     */
    public Pair<Integer, RangeDirection> jump(int width) {
        if (rightToLeft) {
            // Right-to-left takes the width off the end. Start 0, end 100 and width 30 give x 70
            // and the range [0,70).
            return Pair.of(end - width, new RangeDirection(start, end - width, true));
        }
        // Left-to-right takes the width off the start. Start 0, end 100 and width 30 give x 0 and
        // the range [30,100).
        return Pair.of(start, new RangeDirection(start + width, end, false));
    }

    /**
     * Places an item of the width if it fits in the range; empty when it does not.
     */
    public Maybe<Pair<Integer, RangeDirection>> nextStep(int width) {
        // An exact fit, where end - start equals the width, counts as fitting.
        return end - start >= width ? Maybe.some(jump(width)) : Maybe.<Pair<Integer, RangeDirection>>empty();
    }
}
