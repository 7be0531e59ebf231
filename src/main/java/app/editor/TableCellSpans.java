package app.editor;

import com.lorvoria.editlive.common.ElementUtils;
import com.lorvoria.editlive.java2.editor.DocumentModifier;
import com.lorvoria.editlive.model.table.LorvoriaTableModel;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.JTextPane;
import javax.swing.text.AttributeSet;
import javax.swing.text.Element;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLDocument;

final class TableCellSpans
{
  /**
   * Reads the integer value of a span attribute from the cell's attributes.
   */
  public static int getSpanAttribute (final Element cell, final Object type)
  {
    return TableEdits.getIntAttribute (cell.getAttributes (), type);
  }

  public static void setSpanAttribute (final DocumentModifier docModifier,
                                       final Element cell,
                                       final Object type,
                                       final int value)
  {
    final MutableAttributeSet spanAtts = new AttributeSetImpl ();
    final Set<Object> removedAtts;
    // A span of 1 or less is written by removing the attribute rather than storing a redundant
    // value.
    if (value > 1)
    {
      spanAtts.addAttribute (type, String.valueOf (value));
      removedAtts = Collections.emptySet ();
    }
    else
    {
      removedAtts = Collections.singleton (type);
    }
    docModifier.setElementAttributes (cell, spanAtts, removedAtts);
  }

  /**
   * Reduces the <code>rowspan</code> attributes on the cells of the given
   * table where every cell of a row spans further.
   *
   * @param tableElement the element holding the <code>table</code> tag.
   */
  public static void resetRowSpan (final DocumentModifier docModifier, final Element tableElement)
  {
    updateSpanAttribute (docModifier, tableElement, HTML.Attribute.ROWSPAN);
  }

  /**
   * Reduces the <code>colspan</code> attributes on the cells of the given
   * table where every cell of a column spans further.
   *
   * @param tableElement the element holding the <code>table</code> tag.
   */
  public static void resetColSpan (final DocumentModifier docModifier, final Element tableElement)
  {
    updateSpanAttribute (docModifier, tableElement, HTML.Attribute.COLSPAN);
  }

  /**
   * For each row or column, finds the span that all its cells share beyond 1 and strips it, so no
   * line is made up only of spanning cells.
   */
  private static void updateSpanAttribute (final DocumentModifier docModifier,
                                           final Element tableElement,
                                           final Object attr)
  {
    if (tableElement != null)
    {
      final LorvoriaTableModel<Element> table = new ElementTable (tableElement);
      final boolean isRow = attr.equals (HTML.Attribute.ROWSPAN);
      final int linesToFix = isRow ? table.getDisplayRows () : table.getDisplayColumns ();
      Map<Element, Integer> amounts = new HashMap<Element, Integer> ();

      for (int i = 0; i < linesToFix; ++i)
      {
        final List<Element> cells = isRow ? TableCells.getRowCells (table, i) : TableCells.getColumnCells (table, i);
        // The amounts map carries reduced span counts from one line to the next, so a cell
        // spanning several lines is not counted as removable twice.
        final Pair<Integer, Map<Element,Integer>> minSpan = findMinSpan (cells, attr, amounts);
        final Integer numToRemove = minSpan.first;
        amounts = minSpan.second;
        if (numToRemove != null && numToRemove > 0)
        {
          reduceSpans (docModifier, cells, attr, numToRemove);
        }
      }
    }
  }
  
  public static void distributeWidths (final DocumentModifier docModifier, 
                                       final EditLivePane editor,
                                       final int columns)
  {
    final HTMLDocument doc = (HTMLDocument)editor.getDocument ();
    // Throws with the given message when the caret is not inside a table cell.
    Element cell = ElementUtils.findAncestorCell (doc.getCharacterElement (editor.getCaretPosition ())).orFail ("We're not in a table cell!");
    final int[] widths = TableCellSpans.splitPercentages (columns);
    TableCells.setWidth (docModifier, cell, widths [0] + "%");
    // Walks sibling cells from the caret cell. The row must have at least columns cells from that
    // point on, or getNextSibling runs out.
    for (int i = 1; i < columns; i++)
    {
      cell = ElementUtils.getNextSibling (cell);
      TableCells.setWidth (docModifier, cell, widths [i] + "%");
    }
  }
  
  /**
   * Spreads the width of the table at the caret evenly over its columns when
   * the table has a width attribute.
   * @param docModifier
   * @param htmlPane
   */
  public static void fixColumnWidths (final DocumentModifier docModifier, final JTextPane htmlPane)
  {
    final HTMLDocument htmlDoc = (HTMLDocument)htmlPane.getDocument ();
    // Start at the current text caret location
    final int caretPosition = htmlPane.getCaretPosition ();
    Element curEle = htmlDoc.getCharacterElement (caretPosition);
    // Find the table for this location
    while (curEle.getParentElement () != null && !"table".equalsIgnoreCase (curEle.getParentElement ().getName ()))
    {
      curEle = curEle.getParentElement ();
    }

    if (curEle.getParentElement () != null)
    {
      final Element tableElement = curEle.getParentElement ();
      // Does the table have a width attribute specified?
      final AttributeSet currentTableSet = tableElement.getAttributes ();
      final Object v = currentTableSet.getAttribute (HTML.Attribute.WIDTH);
      if (v != null)
      {
        // Yes, change it
        int columnCount = 0;
        
        // The column count is the widest row: the last cell's column plus its colspan. Rows whose
        // last child is not a cell are skipped.
        for (int i = 0; i < tableElement.getElementCount (); i++)
        {
          final Element row = tableElement.getElement (i);
          final Element lastCell = row.getElement (row.getElementCount () - 1);
          if (ElementTable.isCell (lastCell))
          {
            final int thisRowColumnCount = getColumnIndex (row, lastCell) + getSpanAttribute (lastCell, HTML.Attribute.COLSPAN);
            if (thisRowColumnCount > columnCount)
            {
              columnCount = thisRowColumnCount;
            }
          }
        }
        
        final int divisor = columnCount;
        // If no row ends in a cell, divisor is 0 and splitPercentages divides by zero.
        final int[] widths = splitPercentages (divisor);

        for (int i = 0; i < tableElement.getElementCount (); i++)
        {
          final Element tr = tableElement.getElement (i);
          // Position in the collection in relation to the sum of the TD's colSpan properties
          int numOfTd = 0;
          for (int j = 0; j < tr.getElementCount (); j++)
          {
            final Element cell = tr.getElement (j);
            if (ElementTable.isCell (cell))
            {
              int combinedColumnWidths = 0;
              // A cell spanning k columns gets the sum of k slices. For 3 columns, colspan 2 from
              // the start gives 34 + 33 = 67%.
              for (int k = 0; k < getSpanAttribute (cell, HTML.Attribute.COLSPAN); k++)
              {
                combinedColumnWidths += widths[numOfTd];
                numOfTd++;
              }
              TableCells.setWidth (docModifier, cell, combinedColumnWidths + "%");
            }
          }
        }
      }
    }
  }
  
  /**
   * Splits 100 into divisor integers that add to exactly 100, with the first entries one larger
   * when needed. divisor must be at least 1.
   */
  public static int[] splitPercentages (final int divisor)
  {
    // split 100% into divisor divisions and force to integer. I.e.
    // if divisor is 3 then the returned array thirds holds
    // - thirds[0] == 34
    // - thirds[1] == 33
    // - thirds[2] == 33
    int slices = Math.round ((float) 100 / divisor);
    int[] percentages = new int[divisor];
    for (int i = 0; i < divisor; i++)
    {
      percentages[i] = slices;
    }
    int index = 0;
    // For divisor 7, the rounded slice is 14 and 14 × 7 = 98, so the first two entries get +1 (15,
    // 15, 14, 14, 14, 14, 14).
    int offset = 100 - slices * divisor;
    while (offset > 0)
    {
      percentages[index]++;
      index++;
      --offset;
    }
    // rounding up may overshoot 100%, take the excess back off
    while (offset < 0)
    {
      percentages[index]--;
      index++;
      ++offset;
    }
    return percentages;
  }
  
  /**
   * Gets the column ordinate for the cell within the current row
   * 
   * @param row the row holding the cell
   * @param cell the element under consideration
   * @return the int value of the column for the cell
   */
  public static int getColumnIndex (final Element row, final Element cell)
  {
    Element el;
    int columnID = 0;

    for (int i = 0; i < row.getElementCount (); i++)
    { // Loop through the cells as long as we haven't found it
      el = row.getElement (i);
      if (el.equals (cell))
      {
        // Found!
        break;
      }
      if (ElementTable.isCell (el))
      {
        columnID += getSpanAttribute (el, HTML.Attribute.COLSPAN);
      }
    }

    return (columnID);
  }

  /**
   * Returns the smallest span minus one across the line, and 0 if any cell spans less than 2. It
   * is null when every cell is null. Cells without a prior entry use their attribute value.
   */
  private static Pair<Integer, Map<Element, Integer>> findMinSpan (final List<Element> cells,
                                                                   final Object attr,
                                                                   final Map<Element, Integer> amounts)
  {
    Integer minSpan = null;

    // First pass: work out how many rows we can delete.
    final Map<Element, Integer> newAmounts = new HashMap<Element, Integer> ();
    for (Element cell : cells)
    {
      if (cell != null)
      {
        Integer value = amounts.get (cell);
        if (null == value)
        {
          value = TableCellSpans.getSpanAttribute (cell, attr);
        }
        if (value < 2)
        {
          minSpan = 0;
        }
        else
        {
          value--;

          newAmounts.put (cell, value);

          if (minSpan == null || value < minSpan)
          {
            minSpan = value;
          }
        }
      }
    }
    return Pair.of (minSpan, newAmounts);
  }

  /**
   * Alters the span (either <code>rowspan</code> or <code>colspan</code>) by
   * the given amount.
   *
   * @param cells  the list of cells to change.
   * @param attr   the type of span attribute to change.
   * @param amount the number steps by which to change the span attribute.
   */
  private static void reduceSpans (final DocumentModifier docModifier,
                                   final List<Element> cells,
                                   final Object attr,
                                   final int amount)
  {
    for (Element cell : cells)
    {
      if (cell == null)
      {
        continue;
      }
      AttributeSet as = cell.getAttributes ();

      if (!as.isDefined (attr))
      {
        continue;
      }

      try
      {
        // The new value is computed from the attribute as it now stands. Results below 2 remove
        // the attribute, and unparseable values leave the cell unchanged.
        final int target = Integer.parseInt (as.getAttribute (attr).toString ()) - amount;
        if (target < 2)
        {
          docModifier.setElementAttributes (cell, new AttributeSetImpl (), Collections.singleton (attr));
        }
        else
        {
          docModifier.setElementAttributes (cell, AttributeSetCopier.withAttribute (attr, String.valueOf (target)), Collections.emptySet ());
        }
      }
      catch (final NumberFormatException ignored)
      {
      }
    }
  }
}
