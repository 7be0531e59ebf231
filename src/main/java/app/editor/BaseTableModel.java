/*
 * Stores a table as a jagged grid indexed by row, then column, in which a row may be null or
 * shorter than others. Reads go through get, which turns any position outside the stored arrays
 * into null; isFilled, the counting and collecting loops, and find via getElement all build on it.
 * setCell grows the grid through ensureCapacity and widens rowCount and columnCount, and those
 * counts bound every scan. Subclasses supply the typed arrays through createRow and createGrid.
 */
package app.editor;

import com.lorvoria.editlive.model.table.LorvoriaTableModel;

import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.Collection;

import javax.swing.text.Element;
import javax.swing.text.View;
import javax.swing.text.html.HTML;

public abstract class BaseTableModel<T> implements LorvoriaTableModel<T>
{
  /**
   * The arrays can be larger than rowCount by columnCount, so these counts, not the array lengths,
   * bound the scans.
   */
  protected T[][] cells;

  /**
   * The number of rows displayed.
   */
  protected int rowCount;

  /**
   * The number of columns displayed.
   */
  protected int columnCount;

  public BaseTableModel (final T[][] cells)
  {
    this.cells = cells;
  }

  @Override
  public Element getElement (final int row, final int column)
  {
    // A View cell yields its element. Any other value is cast to Element, so an empty position
    // yields null.
    final Object potentialView = get (row, column);
    if (potentialView instanceof View)
    {
      return ((View) potentialView).getElement ();
    }
    else
    {
      return (Element) potentialView;
    }
  }

  @Override
  public T get (final int row, final int column)
  {
    // Example: with 3 stored rows, get(5, 0) returns null rather than throwing, as does any column
    // past a short or null row.
    if (row < 0 || column < 0 || row >= cells.length || cells[row] == null || column >= cells[row].length)
    {
      return null;
    }
    else
    {
      return cells[row][column];
    }
  }

  final void setCell (final T v, final int row, final int column)
  {
    // Capacity must exist before the write, and it may replace cells or cells[row] with larger
    // copies.
    ensureCapacity (row, column);
    cells[row][column] = v;
    // The counts only grow. A first setCell at (4, 2) on an empty model gives rowCount 5 and
    // columnCount 3.
    rowCount = Math.max (row + 1, rowCount);
    columnCount = Math.max (column + 1, columnCount);
  }

  final void ensureCapacity (final int row, final int column)
  {
    if (row >= cells.length)
    {
      // Growth at least doubles the row array. Example: length 3 and row 4 give max(5, 6) = 6.
      // Rows are copied by reference, and the new slots stay null until written.
      T[][] newA = createGrid (Math.max (row + 1, cells.length << 1));
      System.arraycopy (cells, 0, newA, 0, cells.length);
      cells = newA;
    }
    if (cells[row] == null)
    {
      // A missing row is allocated just large enough to reach the column, so rows can differ in
      // length.
      cells[row] = createRow (column + 1);
    }
    else if (column >= cells[row].length)
    {
      // Example: a row of length 4 and column 9 give max(10, 8) = 10, and the old cells keep their
      // indexes.
      T[] newA = createRow (Math.max (column + 1, cells[row].length << 1));
      System.arraycopy (cells[row], 0, newA, 0, cells[row].length);
      cells[row] = newA;
    }
  }

  @Override
  public boolean isFilled (final int row, final int column)
  {
    if (get (row, column) != null)
    {
      return true;
    }
    return false;
  }

  @Override
  public int getCellCount ()
  {
    int cellCount = 0;
    for (int row = 0; row < rowCount; row++)
    {
      for (int cell = 0; cell < columnCount; cell++)
      {
        // Only positions inside rowCount by columnCount are counted, even if the arrays hold
        // values beyond them.
        if (isFilled (row, cell))
        {
          ++cellCount;
        }
      }
    }
    return cellCount;
  }

  @Override
  public Collection<T> getAllCells ()
  {
    final Collection<T> allCells = new ArrayList<T> (rowCount + columnCount);
    for (int row = 0; row < rowCount; row++)
    {
      for (int cell = 0; cell < columnCount; cell++)
      {
        if (isFilled (row, cell))
        {
          allCells.add (get (row, cell));
        }
      }
    }
    return allCells;
  }

  /**
   * Returns the number of rows displayed.
   *
   * @return the number of rows displayed.
   * @see #getDisplayColumns()
   */
  @Override
  public int getDisplayRows ()
  {
    return rowCount;
  }

  /**
   * Returns the number of columns displayed.
   *
   * @return the number of columns displayed.
   * @see #getDisplayRows()
   */
  @Override
  public int getDisplayColumns ()
  {
    return columnCount;
  }

  @Override
  public Rectangle find (final Element cell)
  {
    for (int rowCell = 0; rowCell < getDisplayRows (); rowCell++)
    {
      for (int columnCell = 0; columnCell < getDisplayColumns (); columnCell++)
      {

        // Matching is by identity and stops at the first position found, row by row. The rectangle
        // uses x for column, y for row, and the cell's colspan and rowspan for width and height.
        if (getElement (rowCell, columnCell) == cell)
        {
          return new Rectangle (columnCell,
                                rowCell, TableUtils.getSpanValue (cell, HTML.Attribute.COLSPAN), TableUtils.getSpanValue (cell, HTML.Attribute.ROWSPAN));
        }
      }

    }
    throw new IllegalArgumentException ("Could not find cell.");
  }

  public abstract T[] createRow (int capacity);

  public abstract T[][] createGrid (int rows);
}
