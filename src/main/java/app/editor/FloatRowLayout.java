package app.editor;

import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;

import javax.swing.text.FlowView;
import javax.swing.text.View;

/**
 * Lays out the rows of a flow view, placing left and right floats at the
 * edges of a row and keeping floats that do not fit for later rows.
 */
public final class FloatRowLayout {

  // Floats that haven't been placed yet.
  // The remaining floats will be put into the next row.
  private final List<FloatableView> leftFloats = new ArrayList<FloatableView>();
  private final List<FloatableView> rightFloats = new ArrayList<FloatableView>();

  /**
   * Populates a given paragraph view row.
   * <ul>
   * <li>Clears the row, places pending left floats first, then adds inline
   * content.</li>
   * <li>Trailing content is removed from the row when pending floats remain
   * at the end of the paragraph.</li>
   * </ul>
   *
   * @param fs  access to the view factory
   * @param fv  the view that is building rows
   * @param index  the index of the row being populated
   * @param offset  the current layout location.
   * @return the end offset of the row
   */
  public final int layoutRow(FlowRowStrategy fs, FlowView fv, int index,
                             int offset) {
    // Allocate a row.
    ParagraphRowView row = (ParagraphRowView)fv.getView(index);
    row.removeAll();

    int axis = fv.getFlowAxis();
    row.clearInsets();

    // Add the pending left floats to the start of the row
    int floatAppend = 0;
    int floatSpan = 0;
    for (FloatableView fragment : leftFloats) {
      insertFloat(row, floatAppend, fragment);
      floatSpan += (int) fragment.getView().getPreferredSpan(axis);
      floatAppend++;
    }
    leftFloats.clear();

    int indent = 0;
    if (row.getParent() instanceof FloatingParagraphView) {
      indent = ((FloatingParagraphView)row.getParent()).getRowSpan(row);
    }
    // A nonzero indent gets 2 more pixels of spacing; for example, an indent of 10 becomes a line
    // indent of 12.
    int lineIndent = indent > 0 ? indent + 2 : indent;

    // Register the pending right floats with their enclosing contexts.
    for (FloatableView fragment : rightFloats) {
      View floatLogicalView = fragment.getView();
      RowMetrics context = ViewUtils.getEnclosingContext(floatLogicalView);
      context.addFloat(fragment);
    }

    int viewSpan;
    if (row.getParent() instanceof FloatingParagraphView) {
      viewSpan = ((FloatingParagraphView)row.getParent()).getRowWidth(row);
    } else {
      viewSpan = Integer.MAX_VALUE;
    }
    row.addLeftInset((short)lineIndent);

    // Accumulate the right floats span and position to start adding non float views.
    List<FloatableView> atHeadFloats = new ArrayList<FloatableView>();
    int rightFloatSpan = drainRightFloats(atHeadFloats, axis);
    int rowStart = fv.getFlowStart(index) + lineIndent;
    int floatX = rowStart;
    int desiredSpan = fv.getFlowSpan(index) - rightFloatSpan;
    int maxSpan = 0;
    // The span that is left beyond the row width becomes a right inset, plus a 2-pixel margin when
    // it is positive.
    if (desiredSpan > viewSpan) {
      maxSpan = desiredSpan - viewSpan;
      desiredSpan = viewSpan;
    }
    if (maxSpan > 0) {
      maxSpan += 2;
    }
    row.addRightInset((short)maxSpan);

    int p0 = fv.getEndOffset();
    int p1;
    View v;
    boolean forcedBreak = false;
    int spanLeft = desiredSpan - floatSpan;

    // Add inline content until a forced break, the row is full or no
    // further view can be created.
    for (p1 = offset; (p1 < p0) && ((spanLeft > 0) || ((spanLeft == 0) && ((p0 - p1) == 1))); ) {
      // try to represent the remainder of the flow
      v = fs.createView(fv, p1, spanLeft, index);
      if (v == null) {
        break;
      }

      int vSpan = (int)v.getPreferredSpan(axis);
      // A view with a width that does not fit into a full row stops the row.
      if (spanLeft == 0 && vSpan > 0) {
        break;
      }

      FloatableView leftFragView = null;

      // Place floats encountered in the flow.
      if ((v instanceof FloatableView) && (fv instanceof FloatingParagraphView)) {
        leftFragView = (FloatableView)v;
        if (leftFragView.isFloated()) {
          if (leftFragView.isOnLeft()) {
            // Floats met on the first row before any inline content are placed now. Left floats go
            // at the row start and right floats at the end of the row; later floats wait for the
            // next row.
            if (index == 0 && isAllFloats(row) && !AlignUtils.isAligned(row.getElement())) {
              insertFloat(row, row.getViewCount(), leftFragView);
              spanLeft -= vSpan;
            } else {
              leftFloats.add(leftFragView);
            }
            floatX += vSpan;
          } else {
            if (index == 0 && isAllFloats(row) && !AlignUtils.isAligned(row.getElement())) {
              atHeadFloats.add(leftFragView);
              float wi = v.getPreferredSpan(View.X_AXIS);
              desiredSpan -= wi;
              spanLeft -= wi;
            } else {
              rightFloats.add(leftFragView);
            }
          }
          // Floats take no inline space here; the loop skips past them.
          p1 = v.getEndOffset();
          continue;
        } else {
          // Register the non-floated view with its enclosing context.
          RowMetrics lc = ViewUtils.getEnclosingContext(v);
          if (lc != null) {
            lc.addFloat(leftFragView);
          }
        }
      }

      int breakWeight = v.getBreakWeight(axis, p1, spanLeft);
      if (breakWeight >= View.ForcedBreakWeight) {

        if (row.getViewCount() > 0) {
          // it's not a good fit, break the row
          v = v.breakView(axis, p1, floatX, spanLeft);

          // The broken view replaces the original one.
          vSpan = (v == null) ? 0 : (int)v.getPreferredSpan(axis);
        } // else keep the view as-is.

        forcedBreak = true;
      }

      if (v != null) {
        // append the view fragment to the line
        row.append(v);
        p1 = v.getEndOffset();
      }

      if (forcedBreak) {
        break;
      }

      // The view has been appended.
      spanLeft -= vSpan;
      floatX += vSpan;
    }

    // When the row is empty, add some content to it.
    if (row.getViewCount() == 0 && atHeadFloats.isEmpty()) {
      // An empty row still gets a zero-span view, so layout always moves forward.
      row.append(fs.createView(fv, p1, 0, index));
    } else if (spanLeft < 0) {
      // The row did not fit all of the content.
      fs.adjustRow(fv, index, desiredSpan, rowStart);
      int rowEnded = row.getEndOffset();
      // Floats that start past the row's new end are dropped from the pending lists; the content
      // they belong to is laid out again on a later row.
      removeFloatsAfter(rowEnded, leftFloats);
      removeFloatsAfter(rowEnded, rightFloats);
    }

    if (fv instanceof FloatingParagraphView) {

      // An empty row with floats at its head, or a later row whose children
      // are all simple, gets a trailing non-float view.
      if ( ((row.getViewCount() == 0) && !atHeadFloats.isEmpty()) ||
          (row.areAllChildrenSimple() && index != 0) ) {
        View nonFloatView = fs.createView(fv, p1, 1, index);
        if (nonFloatView != null) {
          row.append(nonFloatView);
        }
      }
      appendFloats(row, atHeadFloats);
    }
    int endOffset = adjustedEndOffset(row);
    View parent = row.getParent();
    if (parent != null && row.getEndOffset() == parent.getEndOffset()) {
      if (!leftFloats.isEmpty() || !rightFloats.isEmpty()) {
        // Floats are still pending at the end of the paragraph: remove the
        // last child and end the row before it.
        endOffset = row.getEndOffset() - 1;
        row.remove(row.getViewCount() - 1);
      }
    }
    return endOffset;
  }

  /**
   * A row that holds only a float ends one past the end of the previous row, so it covers no
   * paragraph text of its own. The first row and the row right after it keep their own end.
   */
  private static int adjustedEndOffset(ParagraphRowView row) {
    int endOffset = row.getEndOffset();
    if (row.getViewCount() == 1 ) {
      View v = null;
      if ((v = row.getView(0)) instanceof FloatableView && ((FloatableView)v).isFloated()) {
        View tail = row.getParent();
        int indexOfPreviousRow = 0;
        for (indexOfPreviousRow = 0; indexOfPreviousRow < tail.getViewCount(); indexOfPreviousRow++) {
          if (tail.getView(indexOfPreviousRow) == row) {
            indexOfPreviousRow--;
            break;
          }
        }
        if (indexOfPreviousRow > 0) {
          endOffset = tail.getView(indexOfPreviousRow).getEndOffset() + 1;
        }
      }
    }
    return endOffset;
  }

  private static void appendFloats(ParagraphRowView row, List<FloatableView> floats) {
    // Iterates in reverse so the floats gathered last are appended first.
    ListIterator<FloatableView> iterator = floats.listIterator(floats.size());
    while (iterator.hasPrevious()) {
      FloatableView fragment = iterator.previous();
      View floatLogicalView = fragment.getView();
      row.append(floatLogicalView);
      RowMetrics lc = ViewUtils.getEnclosingContext(floatLogicalView);
      lc.updateBounds(fragment);
    }
  }

  /**
   * Removes the floats whose end offset is after pos.
   */
  private static void removeFloatsAfter(int pos, List<FloatableView> floats) {
    // Reverse iteration lets the iterator remove entries while walking the list.
    ListIterator<FloatableView> iterator = floats.listIterator(floats.size());
    while (iterator.hasPrevious()) {
      FloatableView fragment = iterator.previous();
      View floatLogicalView = fragment.getView();
      int floatEnd = floatLogicalView.getEndOffset();
      if (floatEnd > pos) {
        iterator.remove();
      }
    }
  }

  private static boolean isAllFloats(ParagraphRowView row) {
    int n = row.getViewCount();
    for (int i = 0; i < n; i++) {
      if (!(row.getView(i) instanceof FloatableView)) {
        return false;
      }
    }
    return true;
  }

  /**
   * Moves every pending right float into the drain list and empties the pending list. Returns
   * their total span on the axis.
   */
  private int drainRightFloats(List<FloatableView> drain, int axis) {
    int floatSpan = 0;
    for (FloatableView v : rightFloats) {
      drain.add(v);
      floatSpan += (int) v.getView().getPreferredSpan(axis);
    }
    rightFloats.clear();
    return floatSpan;
  }

  /**
   * A placed float is registered with its enclosing context at its row, so the rows below it make
   * room for it.
   */
  private static void insertFloat(View v, int pos, FloatableView floatParent) {
    View floatView = floatParent.getView();
    v.insert(pos, floatView);
    RowMetrics context = ViewUtils.getEnclosingContext(floatView);
    context.updateBounds(floatParent);
  }

}
