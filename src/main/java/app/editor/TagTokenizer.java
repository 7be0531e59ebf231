/*
 * Holds a position in HTML source, where a negative index marks it invalid, and findTagStart walks
 * back from it to the nearest '<'.
 */
package app.editor;

/**
 * Tracks a position within HTML source.
 */
public final class TagTokenizer {

  private int index;

  final boolean isValid() {
    return index >= 0;
  }

  final int previousIndex() {
    return index - 1;
  }

  final int getIndex() {
    return index;
  }

  final void setIndex(final int index) {
    this.index = index;
  }

  final int findTagStart(final StringBuilder source) {
    int start = index;
    // Needs a '<' at or before index, or charAt throws StringIndexOutOfBoundsException.
    while (source.charAt(start) != '<') {
      start--;
    }
    return start;
  }
}
