/*
 * Immutable pair of boolean flags with value equality, used as the two-flag state of the source
 * editor pane.
 */
package app.editor;

public final class BooleanPair {
  private final boolean first;
  private final boolean second;

  private BooleanPair(boolean first, boolean second) {
    this.first = first;
    this.second = second;
  }

  public static BooleanPair of(boolean first, boolean second) {
    return new BooleanPair(first, second);
  }

  public final boolean getFirst() {
    return first;
  }

  public final boolean getSecond() {
    return second;
  }

  public static BooleanPair ofFalse() {
    return of(false, false);
  }

  public static BooleanPair ofTrue() {
    return of(true, true);
  }

  /**
   * Keeps the first flag and returns a new pair; this instance is left unchanged.
   */
  public final BooleanPair withSecond(boolean second) {
    return of(first, second);
  }

  public final boolean equals(Object o) {
    return (o instanceof BooleanPair) &&
      first == ((BooleanPair) o).first &&
      second == ((BooleanPair) o).second;
  }

  /**
   * Gives each of the four combinations its own hash from 0 to 3, for example (true, false) gives
   * 2 + 0 = 2.
   */
  public final int hashCode() {
    return (first ? 2 : 0) + (second ? 1 : 0);
  }
}
