/*
 * Throws an IllegalArgumentException that names the argument and its value when that value is
 * negative; zero passes.
 */
package app.editor;

public final class Preconditions {
  public final static void requireNonNegative(String name, int val) throws IllegalArgumentException {
    if (val < 0) {
      throw new IllegalArgumentException("Illegal argument: " + name + " == " + val);
    }
  }
}
