/*
 * Checked exception that carries only a text message, with no cause attached.
 */
package app.editor;

public final class DataException extends Exception {
  public DataException(final String message) {
    super(message);
  }
}
