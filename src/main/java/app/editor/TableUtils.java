/*
 * Collects the editor's table commands as static entry points. Some work happens here: building
 * new table markup from a dialog map, reading and writing a table's attributes and caption,
 * finding the selected table, and testing whether a cell selection is rectangular. The others pass
 * straight to TableRowOps, TableColumnOps, TableCellSpans or TableCells. Most commands find their
 * table from the pane's single selected element or, failing that, from the caret.
 */
package app.editor;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.common.EditorController;
import com.lorvoria.editlive.common.ElementUtils;
import com.lorvoria.editlive.common.TextEvent;
import com.lorvoria.editlive.java2.editor.DocumentModifier;
import com.lorvoria.editlive.java2.editor.EditLiveWriter;
import com.lorvoria.editlive.java2.editor.Editor;
import com.lorvoria.editlive.java2.editor.EditorDocument;
import com.lorvoria.editlive.java2.editor.operation.OperationManager;

import java.awt.Container;
import java.awt.Rectangle;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.JTextPane;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Element;
import javax.swing.text.StyleConstants;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLDocument;

/**
 * Static helpers for table editing; most public methods hand the work to TableCells, TableColumnOps,
 * TableRowOps and TableCellSpans, so callers only need this one class.
 */
public final class TableUtils
{
  private static final Log log = LogFactory.getLog (TableUtils.class);

  private TableUtils ()
  {
  }

  /**
   * The new table is sent as an INSERT_HTML_ACTION TextEvent whose markup is URL-encoded with the
   * controller's effective charset. Keys rowcount, colcount, width and widthtype must be present
   * and parse as integers.
   */
  public static void insertTable (final EditorController controller,
                                  final EditLivePane editPane,
                                  final Map<Object, Object> map)
  {
    // create a new table and insert it at the current caret position
    // read and remove the row and column counts
    final int rows = Integer.parseInt (map.get ("rowcount").toString ());
    final int cols = Integer.parseInt (map.get ("colcount").toString ());
    // A zero count returns before the map is changed, so the caller's map keeps its size keys.
    if (cols == 0 || rows == 0)
    {
      return;
    }
    // These keys must go, because every entry left in the map becomes an attribute of the table
    // tag.
    map.remove ("rowcount");
    map.remove ("colcount");

    // store the width
    int widthValue = Integer.parseInt (map.get ("width").toString ());
    final int widthType = Integer.parseInt (map.get ("widthtype").toString ());
    map.remove ("width");
    map.remove ("widthtype");
    // Example: width 80 with widthtype 2 gives width="80%", and any other non-zero type gives
    // width="80". A width of -1 or a widthtype of 0 adds no width attribute.
    if (widthValue != -1 && widthType != 0)
    {
      if (widthType == 2)
      {
        map.put ("width", Integer.toString (widthValue) + '%');
      }
      else
      {
        map.put ("width", Integer.toString (widthValue));
      }
    }

    // The same condition decides whether each cell gets its own percentage width.
    boolean specifiedWidths = (widthValue != -1 && widthType != 0);
    // Example: 3 columns give 34, 33 and 33 percent, which add up to 100.
    final int[] cellWidthValues = TableCellSpans.splitPercentages (cols);
    final StringBuffer newTable = new StringBuffer ();
    appendTableAttributes (newTable, map);
    appendRows (newTable, rows, cols, cellWidthValues, specifiedWidths);
    newTable.append ("</table>");

    controller.eventBroadcaster.broadcastEvent (new TextEvent (
      editPane, TextEvent.CUSTOM_ACTION,
      UrlEncoder.encodeString (newTable.toString (), controller.getEffectiveCharset ()), TextEvent.CustomAction.INSERT_HTML_ACTION));
  }

  private static void appendRows (final StringBuffer newTable,
                                  final int rows,
                                  final int cols,
                                  final int[] cellWidthValues,
                                  final boolean specWidths)
  {
    // The loop starts at 1 but still writes exactly rows rows.
    for (int y = 1; y <= rows; y++)
    {
      newTable.append ("<tr>");
      for (int x = 0; x < cols; x++)
      {
        if (specWidths)
        {
          // Produces, for example, <td width=34%></td>, with the value unquoted.
          newTable.append ("<td width=");
          newTable.append (cellWidthValues[x]);
          newTable.append ("%></td>");
        }
        else
        {
          newTable.append ("<td></td>");
        }
      }
      // end the tr tag
      newTable.append ("</tr>");
    }
  }

  private static void appendTableAttributes (final StringBuffer newTable, final Map<Object, Object> map)
  {
    newTable.append ("<table ");
    // Keys and values are cast to String and written as name="value" in the map's iteration order.
    for (final Iterator iterator = map.keySet ().iterator (); iterator.hasNext ();)
    {
      final String name = (String) iterator.next ();
      final String value = (String) map.get (name);
      newTable.append (name);
      newTable.append ("=\"");
      newTable.append (value);
      newTable.append ("\" ");
    }
    // end the table tag
    newTable.append ('>');
  }

  /**
   * An empty collection returns true.
   */
  public static boolean allElementsAreTableParts (final Collection<Element> cells)
  {
    for (final Element elm : cells)
    {
      if (!ElementUtils.isCellElement (elm))
      {
        return false;
      }
    }
    return true;
  }

  /**
   * Checks whether the selection lies within a table: every selected element
   * must be table structure or have an enclosing table cell. Without selected
   * elements the caret position is checked instead.
   * 
   * @param editPane the pane holding the selection
   * @return true if the selection lies within a table
   */
  public static boolean isSelectionWholeTable (final EditLivePane editPane)
  {
    // A non-empty list passes only if every element is table structure or sits inside a cell. An
    // empty list returns true, and only a null list falls back to the caret.
    final List<Element> topLevelElements = editPane.getLorvoriaCaret ().getSelectedElements ();
    if (topLevelElements != null)
    {
      for (final Element elem : topLevelElements)
      {
        // An element passes if it is table structure itself or has an ancestor found by
        // findCellAncestor.
        if (!ElementUtils.isTableStructure (elem) && //
          ElementUtils.findCellAncestor (elem) == null)
        {
          return false;
        }
      }
      return true;
    }

    // No selected elements, check the caret position directly
    return isParagraphInCaption (editPane.getLorvoriaDocument (), editPane.getCaretPosition ());
  }

  /**
   * True when findCellAncestor finds an ancestor of the paragraph at the caret.
   */
  public static boolean isParagraphInCaption (final HTMLDocument doc, final int caretPosition)
  {
    if (ElementUtils.findCellAncestor (doc.getParagraphElement (caretPosition)) != null)
    {
      return true;
    }

    return false;
  }

  public static void applyTableAttributes (final Element tableElement,
                                           final Map<Object, Object> requestedAttributes,
                                           final DocumentModifier docModifier)
  {
    TableCells.copyAttributes (tableElement, requestedAttributes, docModifier);
  }

  /**
   * The node itself is checked first. The result is null when no TABLE ancestor exists.
   */
  public static Element getEnclosingTable (Element node)
  {
    while (node != null)
    {
      if (ElementUtils.getTag (node) == HTML.Tag.TABLE)
      {
        // This is the table we are looking for
        break;
      }
      node = node.getParentElement ();
    }
    return node;
  }

  /**
   * The map holds the caption's inner HTML under HTML.Tag.CAPTION, then each table attribute
   * except NameAttribute. It is empty when no table is found.
   */
  public static Map<Object, Object> getTableProperties (final EditLivePane editPane, final HTMLDocument doc)
  {
    // Get the attributes

    final Map<Object, Object> attrs = new HashMap<Object, Object> (20);
    final Element tableElement = getSelectedTable (editPane, doc);
    if (tableElement == null)
    {
      log.debug ("Unable to get table properties, no table found");
    }
    else
    {
      final Element captionElement = getCaption (tableElement);
      // Get the caption if available
      if (null != captionElement)
      {
        final String capString;
        try
        {
          // A failure leaves only the caption out; the table attributes are still read.
          capString = EditLiveWriter.elementInnerHtml (doc, captionElement);
          attrs.put (HTML.Tag.CAPTION, capString);
        }
        catch (final Exception e)
        {
          log.error ("Unable to load caption text", e);
        }
      }

      // Get the table attributes
      final AttributeSet currentTableSet = tableElement.getAttributes ();
      final Enumeration<?> enumeration = currentTableSet.getAttributeNames ();
      while (enumeration.hasMoreElements ())
      {
        final Object n = enumeration.nextElement ();
        if (n != StyleConstants.NameAttribute)
        {
          final Object v = currentTableSet.getAttribute (n);
          attrs.put (n, v);
        }
      }
    }
    return attrs;
  }

  public static void adjustRange (final DocumentModifier docModifier,
                                  final Editor editor,
                                  final int caretPosition,
                                  final int dot)
  {
    TableColumnOps.insertColumn (docModifier, editor, caretPosition, dot);
  }

  public static boolean isWholeRowsSelected (final Collection<Element> cells)
  {
    return TableRowOps.isWholeRowSelection (cells);
  }

  /**
   * The caption is replaced first with tracking paused, then the attributes are copied, and
   * finally the caret is moved out of the caption if needed.
   */
  public static void setTableProperties (final EditLivePane editPane,
                                         final EditorDocument doc,
                                         final Map<Object, Object> newProperties,
                                         final DocumentModifier docModifier)
  {
    log.trace ("enter setTableProp(JTextPane htmlPane, HTMLDocument htmlDoc, Hashtable hNewSettings)");

    // Without a selected table there is nothing to update, so return before the caption is read.
    final Element tableElement = getSelectedTable (editPane, doc);
    if (tableElement == null)
    {
      log.debug ("Unable to set table properties, no table found");
      return;
    }

    // Get current caption
    final Element captionElement = getCaption (tableElement);
    try
    {
      // The finally block resumes tracking even when the caption edit throws.
      docModifier.pauseTracking ();

      if (captionElement != null)
      {
        // The old caption is always removed, so properties without a CAPTION key leave the table
        // with no caption.
        docModifier.remove (captionElement);
      }
      if (newProperties.containsKey (HTML.Tag.CAPTION))
      {
        // The value is inserted as HTML at the table's start offset, making it the table's first
        // child.
        final String captionHtml = "<caption>" + newProperties.get (HTML.Tag.CAPTION).toString () + "</caption>";

        docModifier.insertHtml (tableElement.getStartOffset (), captionHtml, HTML.Tag.CAPTION, tableElement);
      }

    }
    catch (final BadLocationException e)
    {
      log.error ("Unable to replace caption", e);
    }
    finally
    {
      docModifier.resumeTracking ();
    }
    // Update the table attributes

    if (tableElement == null)
    {
      log.debug ("Unable to set table properties, no table found");
    }
    else
    {
      applyTableAttributes (tableElement, newProperties, docModifier);
      // Refresh the view of the pane
      editPane.repaint ();
    }

    // If the caret now lies inside the caption, move it past the caption.
    final int dot = editPane.getCaretPosition ();
    final Element newCaption = tableElement.getElement (0);
    // With the caret between the caption's start and the position before its end, it moves to the
    // caption's end offset, the first position after it.
    if (ElementUtils.getTag (newCaption) == HTML.Tag.CAPTION && dot >= newCaption.getStartOffset () && dot <= newCaption.getEndOffset () - 1)
    {
      editPane.setCaretPosition (newCaption.getEndOffset ());
    }
  }

  public static void fixTableWidths (final JTextPane htmlPane,
                                     final HTMLDocument htmlDoc,
                                     final DocumentModifier docModifier)
  {
    TableCellSpans.fixColumnWidths (docModifier, htmlPane);
  }

  public static void operateOnCells (final DocumentModifier docModifier,
                                     final Collection<Element> cells,
                                     final Container obj)
  {
    TableColumnOps.removeCells (docModifier, cells, obj);
  }

  /**
   * Only the table's first child is checked, because the caption is inserted at the start.
   */
  private static Element getCaption (final Element tableElement)
  {
    Element captionElement;
    captionElement = tableElement.getElement (0);
    if (ElementUtils.getTag (captionElement) == HTML.Tag.CAPTION)
    {
      return captionElement;
    }
    return null;
  }

  public static Element getSelectedTable (final EditLivePane editPane, final HTMLDocument htmlDoc)
  {
    final List<Element> selectedElements = editPane.getLorvoriaCaret ().getSelectedElements ();
    Element current;
    // Exactly one selected element is used directly. No selection or a multi-element selection
    // falls back to the character element at the caret.
    if (selectedElements != null && selectedElements.size () == 1)
    {
      current = selectedElements.get (0);
    }
    else
    {
      // Start at the current text caret location
      final int caretPosition = editPane.getCaretPosition ();
      current = htmlDoc.getCharacterElement (caretPosition);
    }
    return ElementUtils.findAncestorByTag (HTML.Tag.TABLE, current);
  }

  public static void replaceRowCells (final Collection<Element> cells,
                                      final Element tableElement,
                                      final Element rowElement)
  {
    TableCells.collectCellsBetween (cells, tableElement, rowElement);
  }

  public static boolean isRectangularSelection (final Collection<Element> selectedCells)
  {
    // The cells' grid areas are joined into one rectangle, which every selected cell must fill.
    final ElementTable table = new ElementTable (getEnclosingTable (selectedCells.iterator ().next ()));
    Rectangle bounds = null;
    for (final Element cell : selectedCells)
    {
      final Rectangle area = table.find (cell);
      if (bounds == null)
      {
        bounds = area;
      }
      else
      {
        // Union of grid areas. Example: (0,0,1,1) and (1,1,1,1) give bounds (0,0,2,2), so all four
        // positions are checked, and an unselected (1,0) returns false.
        bounds.add (area);
      }
    }
    for (int row = bounds.y; row < bounds.y + bounds.height; row++)
    {
      for (int column = bounds.x; column < bounds.x + bounds.width; column++)
      {
        // A position the model holds empty yields null, which is not in the selection, so any gap
        // returns false.
        if (!selectedCells.contains (table.getElement (row, column)))
        {
          return false;
        }
      }
    }
    return true;
  }

  public static void insertTableRows (final OperationManager opManager,
                                      final EditLivePane editPane,
                                      final EditorDocument doc,
                                      final int relativeRowOperation,
                                      final int numRows)
  {
    TableRowOps.insertRows (opManager, editPane, doc, relativeRowOperation, numRows);
  }

  public static void deleteSelectedRows (final DocumentModifier docModifier,
                                         final Collection<Element> cells,
                                         final Editor obj)
  {
    TableRowOps.deleteSelectedRows (docModifier, cells, obj);
  }

  public static void removeSelectedCells (final OperationManager opManager,
                                          final DocumentModifier docModifier,
                                          final Editor editor)
  {
    // Whole rows are deleted as rows; any other selection of cells is removed cell by cell.
    final Collection<Element> cells = editor.getPane ().getLorvoriaCaret ().getSelectedElementsCopy ();
    // The whole-row test compares the selection size with the rows' child counts.
    if (TableRowOps.isWholeRowSelection (cells))
    {
      TableRowOps.deleteSelectedRows (docModifier, cells, editor);
    }
    else
    {
      TableColumnOps.removeCells (docModifier, cells, editor.getPane ());
    }
  }

  public static void resetSpans (final DocumentModifier docModifier, final EditLivePane editPane)
  {
    // With no table found, null is passed on, and the span methods then do nothing.
    final Element table = getSelectedTable (editPane, editPane.getLorvoriaDocument ());
    TableCellSpans.resetRowSpan (docModifier, table);
    TableCellSpans.resetColSpan (docModifier, table);
  }

  public static int getSpanValue (final Element cellElement, final Object spanType)
  {
    // BaseTableModel.find uses this method for the width and height of a cell's rectangle.
    return TableCellSpans.getSpanAttribute (cellElement, spanType);
  }

  public static void removeCell (final Collection<Element> cells, final Element targetCell)
  {
    TableColumnOps.collectColumnOf (cells, targetCell);
  }

  public static void removeTable (final DocumentModifier docModifier, final Element currentElement)
  {
    final Element tableEle = ElementUtils.findTable (currentElement);
    try
    {
      // A failed removal is logged at debug level, and the table stays in place.
      docModifier.remove (tableEle);
    }
    catch (final BadLocationException e)
    {
      log.debug ("Unable to remove table", e);
    }
  }

}
