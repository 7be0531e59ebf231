/*
 * Orders issues by the string shown in one table column, then by document offset, and reverses the
 * result when built with a negative sort value.
 */
package app.editor;

import java.util.Comparator;

/**
 * Comparator for ordering accessibility issues by the text of a column, then by document position.
 *
 */
final class TextComparator implements Comparator {

  private int direction;

  TextComparator(final int direction) {
    this.direction = direction;
  }

  @Override
  public final int compare(final Object lhs, final Object rhs) {
    final AccessibilityIssue leftError = ((AccessibilityIssue) lhs);
    final AccessibilityIssue rightError = ((AccessibilityIssue) rhs);

    int startsAt = 0;
    // The sort value's magnitude minus one is the table column, so 2 or -2 compares column 1's
    // text. That value is cast to String, and equal text falls back to offsets only when both
    // issues have a position.
    if ((startsAt = ((String) ErrorTableModel.getColumnValue(leftError, Math.abs(direction) - 1)).compareTo(
        (String) ErrorTableModel.getColumnValue(rightError, Math.abs(direction) - 1))) == 0
        && leftError.getOffsetPosition() != null && rightError.getOffsetPosition() != null) {
      startsAt = leftError.getOffsetPosition().getOffset() - rightError.getOffsetPosition().getOffset();
    }

    return direction < 0 ? -startsAt : startsAt;
  }
}
