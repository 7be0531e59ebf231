/*
 * Checked message-only exception that FileStore throws when reloading or flushing its file fails.
 */
package app.editor;

public final class StoreException extends Exception {
  public StoreException(final String message) {
    super(message);
  }
}
