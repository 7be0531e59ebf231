/*
 * Orders issues by severity, breaks ties by document offset, and reverses the result when built
 * with a negative sort value.
 */
package app.editor;

import java.util.Comparator;

/**
 * Comparator for ordering accessibility issues by severity, then by document position.
 *
 */
final class SeverityComparator implements Comparator {

  private int direction;

  SeverityComparator(final int direction) {
    this.direction = direction;
  }

  @Override
  public final int compare(final Object lhs, final Object rhs) {
    final AccessibilityIssue leftError = ((AccessibilityIssue) lhs);
    final AccessibilityIssue rightError = ((AccessibilityIssue) rhs);

    int startsAt = 0;
    // Offsets decide only when severities are equal and both issues have a position; otherwise the
    // tie stays 0, and the stable sort leaves those rows in place.
    if ((startsAt = leftError.getSeverity().compareTo(rightError.getSeverity())) == 0
        && leftError.getOffsetPosition() != null && rightError.getOffsetPosition() != null) {
      startsAt = leftError.getOffsetPosition().getOffset() - rightError.getOffsetPosition().getOffset();
    }

    return direction < 0 ? -startsAt : startsAt;
  }
}
