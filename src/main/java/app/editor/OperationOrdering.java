/*
 * Checked IOException subtype carrying only a message; the no-argument constructor passes an empty
 * string.
 */
package app.editor;

import java.io.IOException;

public final class OperationOrdering extends IOException {
  public OperationOrdering() {
    this("");
  }

  public OperationOrdering(final String message) {
    super(message);
  }

  public OperationOrdering(final String message, final byte flag) {
    this(message);
  }
}
