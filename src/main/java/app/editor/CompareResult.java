/*
 * Three-way comparison outcome; isGreaterOrEqual holds for both GT and EQ.
 */
package app.editor;

public enum CompareResult {
  LT, EQ, GT;

  public final boolean isLessThan() {
    return LT == this;
  }

  public final boolean isEqualTo() {
    return EQ == this;
  }

  public final boolean isGreaterOrEqual() {
    return GT == this || isEqualTo();
  }
}
