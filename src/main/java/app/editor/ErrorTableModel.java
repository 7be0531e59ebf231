/*
 * Presents a list of accessibility issues as a read-only Swing table with an icon column followed
 * by three text columns whose headers come from the translator. Rows are the given list itself, so
 * sortRows reorders the caller's list in place and then tells every registered listener that the
 * whole table changed. Only toggleSort and setErrors sort; the constructor keeps the list in its
 * given order.
 */
package app.editor;

import com.lorvoria.editlive.plugins.Translator;
import com.lorvoria.editlive.plugins.accessibility.AccessibilityTranslators;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import javax.swing.Icon;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.TableModel;

/**
 * Table model listing accessibility issues, sortable by column.
 */
final class ErrorTableModel implements TableModel {

  private final Translator translator = AccessibilityTranslators.createTranslator();

  // 1-based column numbers in sort priority order; a negative value sorts descending
  private int[] sortColumns = { 1, 2, 3 };
  private final String[] columnNames
      = {" ", translator.getString(1311), translator.getString(1312), translator.getString(1313)};

  private final List<TableModelListener> listeners = new ArrayList<TableModelListener>();
  private List<AccessibilityIssue> errors;

  public ErrorTableModel(final List<AccessibilityIssue> errors) {
    this.errors = errors;
  }

  public final void toggleSort(final int column) {
    // Moves the view column into the 1-based form used by sortColumns, so column 0 becomes 1 and
    // can carry a sign.
    final int corrected = column + 1;
    // Clicking the current primary column again flips its direction, e.g. {1, 2, 3} with
    // toggleSort(0) gives {-1, 2, 3}.
    if (Math.abs(sortColumns[0]) == Math.abs(corrected)) {
      sortColumns[0] = -sortColumns[0];
    } else {
      // Otherwise the clicked column becomes primary and ascending, and the old entries follow in
      // order without it. The array length is fixed, so if the column was absent the last entry
      // drops out, e.g. {1, 2, 3} with toggleSort(3) gives {4, 1, 2}.
      int[] newSortColumns = new int[sortColumns.length];
      newSortColumns[0] = corrected;
      for (int i = 0, j = 1; i < sortColumns.length && j < newSortColumns.length; i++) {
        if (Math.abs(sortColumns[i]) != Math.abs(corrected)) {
          newSortColumns[j++] = sortColumns[i];
        }
      }
      sortColumns = newSortColumns;
    }
    sortRows();
  }

  private void sortRows() {
    // Sorts once per key from lowest priority to highest. Collections.sort is stable, so each
    // later pass keeps the earlier order among its ties, and sortColumns[0] ends up as the leading
    // key.
    for (int i = sortColumns.length - 1; i >= 0; i--) {
      final int sortColumn = sortColumns[i];
      Comparator comparator;
      // Column 0, the icon, sorts by severity, and the text columns compare their strings. The
      // signed value is passed on so the comparator can reverse itself.
      switch (Math.abs(sortColumn) - 1) {
        case 0: comparator = new SeverityComparator(sortColumn);
          break;
        
        default: comparator = new TextComparator(sortColumn);
          break;
      }

      Collections.sort(errors, comparator);
    }

    TableModelEvent event = new TableModelEvent(this);
    for (TableModelListener listener : listeners) {
      listener.tableChanged(event);
    }
  }

  public final void setErrors(final List<AccessibilityIssue> errors) {
    this.errors = errors;
    sortRows();
  }

  @Override
  public final int getColumnCount() {
    return columnNames.length;
  }

  @Override
  public final int getRowCount() {
    return errors.size();
  }

  @Override
  public final boolean isCellEditable(final int row, final int column) {
    return false;
  }

  @Override
  public final Class<?> getColumnClass(final int columnIndex) {
    return columnIndex == 0 ? Icon.class : String.class;
  }

  @Override
  public final Object getValueAt(final int rowIndex, final int columnIndex) {
    AccessibilityIssue error = getError(rowIndex);
    return getColumnValue(error, columnIndex);
  }

  public final AccessibilityIssue getError(final int rowIndex) {
    return errors.get(rowIndex);
  }

  /**
   * TextComparator reads columns through this too, so sort keys match what is displayed; any index
   * outside 0 to 3 throws.
   */
  protected static Object getColumnValue(final AccessibilityIssue error, final int columnIndex) {
    switch (columnIndex) {
      case 0:
        return error.getIcon();
      case 1:
        return error.getDescription();
      case 2:
        return error.getTip();
      case 3:
        return error.getMessage();
      default: throw new IllegalArgumentException("Invalid column: " + columnIndex);
    }
  }

  @Override
  public final void setValueAt(final Object aValue, final int rowIndex, final int columnIndex) {
    throw new UnsupportedOperationException("Cannot edit error list.");
  }

  @Override
  public final String getColumnName(final int columnIndex) {
    return columnNames[columnIndex];
  }

  @Override
  public final void addTableModelListener(final TableModelListener l) {
    listeners.add(l);
  }

  @Override
  public final void removeTableModelListener(final TableModelListener l) {
    listeners.remove(l);
  }
}
