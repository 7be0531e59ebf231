/*
 * Deletes and inserts table rows, and tests whether a cell selection covers whole rows. A deletion
 * is wrapped in a ThunkAction that OperationMerger.runWithTrackingPaused runs; for each row,
 * honourRowspan lowers the rowspan of the cells in its grid row, and then the DocumentModifier
 * removes the row. Insertion edits an ElementTable model of the caret's table and rewrites the
 * whole table with setOuterHTML. It then finds the new rows again by offset and passes their range
 * to the TrackChangesManager. Grid row positions come from ElementTable.find via findRowIndex.
 */
package app.editor;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.common.ElementUtils;
import com.lorvoria.editlive.java2.editor.DocumentModifier;
import com.lorvoria.editlive.java2.editor.Editor;
import com.lorvoria.editlive.java2.editor.EditorDocument;
import com.lorvoria.editlive.java2.editor.operation.OperationManager;
import com.lorvoria.editlive.java2.editor.operation.TrackChangesManager;
import com.lorvoria.editlive.model.table.LorvoriaTableModel;

import java.awt.Rectangle;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.text.BadLocationException;
import javax.swing.text.Element;
import javax.swing.text.html.HTML;

/**
 * Modifies rows.
 */
final class TableRowOps
{
  private static final Log log = LogFactory.getLog (TableRowOps.class);

  private TableRowOps ()
  {
  }

  public static void deleteSelectedRows (final DocumentModifier docModifier,
                                         final Collection<Element> cells,
                                         final Editor obj)
  {
    ThunkAction enqueuedAction = new ThunkAction ()
    {
      @Override
      public final void run ()
      {
        // When every selected element is a cell, each distinct row is deleted. Otherwise only the
        // row around the first element is deleted, which requires a non-empty collection.
        if (TableUtils.allElementsAreTableParts (cells))
        {
          for (final Element tableRow : getRowElements (cells))
          {
            // The row's first child serves as the grid position reference for honourRowspan.
            final Element tableCell = tableRow.getElement (0);
            deleteRow (docModifier, tableRow, tableCell);
          }
        }
        else
        {
          final Element firstTableCell = cells.iterator ().next ();
          final Element text = ElementUtils.findCellAncestor (firstTableCell);
          final Element tableRow = ElementUtils.findAncestorByTag (HTML.Tag.TR, text);
          deleteRow (docModifier, tableRow, text);
        }
      }
    };
    
    // The action is only built above; it runs here with the editor and the modifier's operation
    // manager.
    OperationMerger.runWithTrackingPaused (obj, docModifier.getOperationManager(), docModifier, enqueuedAction);
  }

  /**
   * Insert rows into the table
   *
   * @param opManager     operation manager tracking the insertion
   * @param editPane      text pane
   * @param doc           html document to manipulate
   * @param vPos          indicates the relative location of the rows to be
   *                      inserted using the current row location. 1 means
   *                      insert below, any other value means insert above
   * @param numRows       number of rows to insert
   */
  public static void insertRows (final OperationManager opManager,
                                 final EditLivePane editPane,
                                 final EditorDocument doc,
                                 final int vPos,
                                 final int numRows)
  {
    log.trace ("enter insertRow(JTextPane htmlPane, HTMLDocument htmlDoc, int vPos, int numRows)");
    int startPos;
    int endPos;

    // Get the current paragraph element
    final Element currentPara = doc.getParagraphElement (editPane.getCaretPosition ());
    // The caret is saved because the table is replaced below. It is restored at the end even when
    // insertion fails.
    final int rememberCaret = editPane.getCaretPosition ();

    Element tableCell = ElementUtils.findCellAncestor (currentPara);
    final Element tableRow = ElementUtils.findAncestorByTag (HTML.Tag.TR, tableCell);
    // Taken before the rewrite, because setOuterHTML replaces the elements. The offset is used
    // afterwards to find the row again in the new table.
    final int insertedRowOffset = tableRow.getStartOffset ();
    // Get the table element that contains this row element
    Element tableElement = currentPara;
    // Climbs until the parent is a TABLE. If none is found, the parent ends up null and the
    // document is left untouched.
    while (tableElement.getParentElement () != null)
    {
      if (ElementUtils.getTag (tableElement.getParentElement ()) == HTML.Tag.TABLE)
      {
        break;
      }
      tableElement = tableElement.getParentElement ();
    }
    // Get the table model for this table
    if (tableElement.getParentElement () != null && tableCell.getParentElement () != null)
    {
      final ElementTable table = new ElementTable (tableElement.getParentElement ());
      final int row = findRowIndex (table, tableCell);

      // Update the table model
      if (vPos == 1)
      {
        // Each call inserts next to the same row index. A numRows of zero still rewrites the table
        // with no new rows.
        for (int i = 0; i < numRows; ++i)
        {
          table.insertRowBelow (row);
        }
      }
      else
      {
        for (int i = 0; i < numRows; ++i)
        {
          table.insertRowAbove (row);
        }
      }
      try
      {
        doc.setOuterHTML (tableElement.getParentElement (), table.toHtml ());

        // The element now at the old row offset leads back to the matching row in the replacement
        // table.
        final Element replacementTable = doc.getParagraphElement (insertedRowOffset);
        final Element insertedReplacementRow = ElementUtils.findAncestorByTag (HTML.Tag.TR, replacementTable);
        final Element tableModel = ElementUtils.findAncestorByTag (HTML.Tag.TABLE, insertedReplacementRow);
        final int insertedRowIndex = ElementUtils.getIndexInParent (insertedReplacementRow);
        // Example with row index 3 and numRows 2. Below: the saved offset still opens the original
        // row, so the range runs from its end to the end of row 5. Above: the saved offset now
        // opens the first new row, so the range runs from its start to the start of row 5, the
        // original row.
        final Element lastInsertedRow = tableModel.getElement (insertedRowIndex + numRows);

        if (vPos == 1)
        {
          startPos = insertedReplacementRow.getEndOffset ();
          endPos = lastInsertedRow.getEndOffset ();
        }
        else
        {
          startPos = insertedReplacementRow.getStartOffset ();
          endPos = lastInsertedRow.getStartOffset ();
        }

        // This cast requires the manager to be a TrackChangesManager. Otherwise the exception is
        // only logged, after the table has already been rewritten.
        final TrackChangesManager trackChangesManager = (TrackChangesManager) opManager;

        trackChangesManager.insertBlankRange (doc, startPos, endPos);
      }
      catch (final Exception e)
      {
        log.error ("Unable to insert row", e);
      }
    }
    editPane.setCaretPosition (rememberCaret);
  }

  /**
   * Determine whether the selected cells represent entire rows.
   *
   * @param allSelectedCells collection of selected table cells
   * @return true if the selection covers whole rows, false otherwise
   */
  public static boolean isWholeRowSelection (final Collection<Element> allSelectedCells)
  {
    // An empty selection never counts as whole rows.
    if (allSelectedCells.isEmpty ())
    {
      return false;
    }

    // Compare column count to total elements in selection
    int totalCount = 0;

    // Every child of each touched row is counted. Example: two rows of three cells need exactly
    // six selected elements.
    final Element[] rows = getRowElements (allSelectedCells);
    for (final Element el : rows)
    {
      totalCount += el.getElementCount ();
    }

    // The non-zero check rejects selections in which no element has a TR ancestor.
    return (rows.length != 0 && allSelectedCells.size () == totalCount);
  }

  private static Element[] getRowElements (final Collection<Element> cells)
  {
    // The set drops duplicate rows. HashSet order is unspecified, so rows are deleted in no fixed
    // order.
    final Set<Element> rows = new HashSet<Element> ();
    for (final Element ele : cells)
    {
      final Element row = ElementUtils.findAncestorByTag (HTML.Tag.TR, ele);
      if (row != null)
      {
        rows.add (row);
      }
    }
    return rows.toArray (new Element[rows.size ()]);
  }

  private static int findRowIndex (final LorvoriaTableModel<Element> table, final Element tableCell)
  {
    // find throws IllegalArgumentException when the cell is not in the model.
    final Rectangle coords = table.find (tableCell);
    return coords.y;
  }

  private static void deleteRow (final DocumentModifier docModifier, final Element row, final Element rowStart)
  {
    if (row != null)
    {
      // Spans are lowered before the removal, while rowStart is still in the table and can be
      // located.
      honourRowspan (docModifier, row, rowStart);
      try
      {
        docModifier.remove (row);
      }
      catch (final BadLocationException e)
      {
        log.error ("Could not remove table row.", e);
      }
    }
  }

  private static void honourRowspan (final DocumentModifier docModifier, final Element row, final Element rowStart)
  {
    // A fresh model is built for each row because earlier deletions change the table.
    final Element tableWrapper = row.getParentElement ();
    final ElementTable table = new ElementTable (tableWrapper);
    final int rowIndex = findRowIndex (table, rowStart);
    final List<Element> cells = TableCells.getRowCells (table, rowIndex);
    for (final Element tableCell : cells)
    {
      if (tableCell != null && tableCell.getAttributes ().isDefined (HTML.Attribute.ROWSPAN))
      {
        try
        {
          // Example: rowspan 3 becomes 2, and rowspan 2 becomes 1, which setSpanAttribute removes.
          // A parse failure is logged and that cell is left as it was.
          final int originalSpan = TableCellSpans.getSpanAttribute (tableCell, HTML.Attribute.ROWSPAN) - 1;
          TableCellSpans.setSpanAttribute (docModifier, tableCell, HTML.Attribute.ROWSPAN, originalSpan);
        }
        catch (final NumberFormatException e)
        {
          log.error ("Unable to parse rowspan value while deleting a row", e);
        }
      }
    }
  }
}
