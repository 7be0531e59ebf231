/*
 * Represents an integer span that is walked either forwards from start or backwards from end, as
 * immutable values. Each step returns the index reached together with a new range for the rest.
 * The ltr and rtl factories supply the two walking behaviours as anonymous subclasses, and
 * equality compares direction and both bounds.
 */
package app.editor;

public abstract class DirectedRange {

  public final int start;
  public final int end;

  private final Direction direction;

  private DirectedRange(final int start, final int end, final Direction direction) {
    this.start = start;
    this.end = end;
    this.direction = direction;
  }

  /**
   * @param step how far to advance
   * @return {@code <index,range>} the index reached and the remaining range, or nothing when the step passes the end of the range.
   */
  public abstract Maybe<Pair<Integer,DirectedRange>> nextStep(final int step);

  /**
   * @param d how far to advance
   * @return {@code <index,range>} the index reached and the remaining range
   */
  public abstract Pair<Integer,DirectedRange> jump(final int d);

  public static DirectedRange ltr(final int start, final int end) {
    return new DirectedRange(start, end, Direction.LTR) {
      @Override public final Maybe<Pair<Integer,DirectedRange>> nextStep(final int step) {
        final int nextStart = start + step;
        // Reports the current start, not the advanced one, and stops once the new start would pass
        // end: ltr(0,3).nextStep(2) gives <0, ltr(2,3)>, and a further step of 2 gives empty
        // because 4 > 3.
        return (nextStart > end) ? Maybe.<Pair<Integer,DirectedRange>>empty() : Maybe.some(Pair.of(start, ltr(nextStart, end)));
      }
      @Override public final Pair<Integer,DirectedRange> jump(final int d) {
        // Unlike nextStep, no bounds check is made here, so the new start may exceed end.
        final int nextStart = start + d;
        return Pair.of(start, ltr(nextStart, end));
      }
      @Override public final String toString() {
        return describe("-->");
      }
    };
  }

  public static DirectedRange rtl(final int start, final int end) {
    return new DirectedRange(start, end, Direction.RTL) {
      @Override public final Maybe<Pair<Integer,DirectedRange>> nextStep(final int step) {
        // Reports the new end rather than the old one: rtl(0,5).nextStep(2) gives <3, rtl(0,3)>,
        // and the result is empty only when the new end falls below start.
        final int nextEnd = end - step;
        return (nextEnd < start) ? Maybe.<Pair<Integer,DirectedRange>>empty() : Maybe.some(Pair.of(nextEnd, rtl(start, nextEnd)));
      }
      @Override public final Pair<Integer,DirectedRange> jump(final int d) {
        final int nextEnd = end - d;
        return Pair.of(nextEnd, rtl(start, nextEnd));
      }
      @Override public final String toString() {
        return describe("<--");
      }
    };
  }

  public boolean equals(final Object o) {
    if (o instanceof DirectedRange) {
      final DirectedRange b = (DirectedRange) o;
      final DirectedRange a = this;
      return (a.direction == b.direction) && (a.start == b.start) && (a.end == b.end);
    }
    else return false;
  }

  protected final String describe(final String arrow) {
    return "LLB: [" + start + ' ' + arrow + ' ' + end + ']';
  }

  static enum Direction {
    LTR,
    RTL
  }
}
