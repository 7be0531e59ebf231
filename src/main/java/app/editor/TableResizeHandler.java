package app.editor;

import com.lorvoria.editlive.java2.editor.DocumentModifier;

import java.awt.Container;
import java.awt.Cursor;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JSeparator;
import javax.swing.text.View;
import javax.swing.text.html.CSS;

/**
 * Mouse listener that finds resize handles on a table and its cells, shows drag feedback, and on
 * release writes new pixel WIDTH or HEIGHT attributes through the document modifier.
 */
public final class TableResizeHandler extends MouseAdapter
{
   /** Tracks the bounds in the display for a single cell or the table. */
   static final class HandleRegions
   {
      /** The region, in the current coordinates, for the resize handle for column width. */
      final Rectangle horizontalHandle;

      /** The region, in the current coordinates, for the resize handle for row height. */
      final Rectangle verticalHandle;

      /** The region, in current coordinates, taken by the cell. */
      final Rectangle cell;

      HandleRegions()
      { horizontalHandle = new Rectangle(); verticalHandle = new Rectangle(); cell = new Rectangle(); }
   }

   /** The initial point at which the drag of a resize handle began. */
   private Point dragStart;

   /** The current region of the reference handles. */
   private Rectangle dragBounds = new Rectangle();

   /** The regions for each View that has bounds. */
   private Map<View,HandleRegions> regionsByView = new HashMap<View,HandleRegions>(1);

   /** The view currently under consideration. */
   private View activeView;

   /**
    * The regions for the {@link #activeView}.  May be null when {@link #activeView} is.  Any change
    * to {@link #activeView} is accompanied by a change to this field.
    */
   private HandleRegions activeRegions;

   /** The cursor shown before a resize cursor was set, or null when no resize cursor is shown. */
   private Cursor savedCursor;

   /** True if the currently tracked handle is for horizontal resizing. */
   private boolean horizontal;

   /** True if the currently tracked handle is for vertical resizing. */
   private boolean vertical;

   /** A draggable line to give feedback on the current part being resized. */
   private JSeparator separator;

   /** A feedback tooltip showing the bounds of the active drag. */
   private SizeTooltip dragFeedback;

   /** The overall container for editing. */
   private EditLivePane container;

   /** The utility class that can make XML patches. */
   private DocumentModifier modifier;

   /** The table view whose cells are resized. */
   private TableView cellBounds;

   public TableResizeHandler(TableView cellBounds)
   { this.cellBounds = cellBounds; }

   /**
    * Records the bounds of the given View and places its resize handles, 4 pixels thick, along the right
    * edge (the left edge when reading right-to-left) and along the bottom edge.
    */
   public final void setViewBounds(View view, Shape shape)
   {
      Rectangle bounds = ViewUtils.getBounds(shape);
      HandleRegions regions = regionsByView.get(view);
      if (regions == null)
      {
         regions = new HandleRegions();
         regionsByView.put(view, regions);
      }
      regions.cell.x = bounds.x;
      regions.cell.y = bounds.y;
      regions.cell.width = bounds.width;
      regions.cell.height = bounds.height;

      // In right-to-left tables the width handle sits on the left edge. For example, bounds x=10,
      // width=100 gives handleX=106 left-to-right and 10 right-to-left.
      int handleX = AlignUtils.isRtlElement(cellBounds.getElement()) ? bounds.x : bounds.x + bounds.width - 4;
      int handleY = bounds.y + bounds.height - 4;

      regions.horizontalHandle.x = handleX;
      regions.horizontalHandle.y = regions.cell.y;
      regions.horizontalHandle.width = 4;
      // The width handle stops 4 pixels short of the bottom so it never overlaps the height handle
      // in the corner. The corner point therefore hits neither handle.
      regions.horizontalHandle.height = regions.cell.height - 4;

      regions.verticalHandle.x = regions.cell.x;
      regions.verticalHandle.y = handleY;
      regions.verticalHandle.width = regions.cell.width - 4;
      regions.verticalHandle.height = 4;
   }

   /** Binds the manager of the larger set of View resizes.  May be null. */
   public final void setView(View view)
   {
      // If we are being cleared out, tear down the old information.

      if (container != null)
      {
         container.removeMouseListener(this);
         container.removeMouseMotionListener(this);
         container = null;
         regionsByView.clear();
      }

      // If we are getting started, associate with the new information.

      if (view != null)
      {
         // The cast assumes the view's container is always an EditLivePane.
         container = (EditLivePane)view.getContainer();
         // Registering at the start lets this handler consume handle presses before other
         // listeners act on them.
         container.addMouseListenerAtStart(this);
         container.addMouseMotionListenerAtStart(this);
         modifier = container.getDocumentModifier();
         // The tooltip is built once and reused across later setView calls.
         if (dragFeedback == null) { dragFeedback = new SizeTooltip(container); }
      }
   }

   /** Identifies the View whose boundaries were hit by the given event. */
   private void updateActiveView(MouseEvent event)
   {
      // Default to nothing.

      activeView = null;
      // activeRegions is reset with activeView so the two stay paired.
      activeRegions = null;

      // First check if the table itself is a better match.

      HandleRegions tableRegions = regionsByView.get(cellBounds);
      // The table is checked first so that its outer edge wins over a cell whose handle covers the
      // same pixels.
      if ((tableRegions != null) && updateCursor(event, tableRegions))
      {
         activeView = cellBounds;
         activeRegions = tableRegions;
         return;
      }

      // Otherwise, traverse all cells looking for one whose handle would be hit.

      for (Map.Entry<View, HandleRegions> entry : regionsByView.entrySet())
      {
         HandleRegions regions = entry.getValue();
         if (updateCursor(event, regions))
         {
            activeView = entry.getKey();
            activeRegions = regions;
            break;
         }
      }

      if ((activeView == null) && (savedCursor != null))
      {
         container.setCursor(savedCursor);
         savedCursor = null;
      }
   }

   /**
    * Updates the cursor on the editor to match an active resize handle, if any.
    *
    * @param regions the currently known regions
    *
    * @return true for the current mouse position is within a valid resize handle, false otherwise
    */
   private boolean updateCursor(MouseEvent event, HandleRegions regions)
   {
      Point point = event.getPoint();

      // Determine the axis of interest based on the current point.

      horizontal = false;
      vertical = false;
      if (regions.cell.contains(point))
      {
         // -1 marks "no handle hit", because Cursor constants are never negative.
         int cursor = -1;

         if (regions.horizontalHandle.contains(point))
         { cursor = Cursor.E_RESIZE_CURSOR; horizontal = true; }
         else if (regions.verticalHandle.contains(point))
         { cursor = Cursor.S_RESIZE_CURSOR; vertical = true; }
         // The cursor is set only on a hit; updateActiveView restores the earlier cursor when no
         // handle is hit.
         if (cursor != -1)
         {
            if (savedCursor == null) { savedCursor = container.getCursor(); }
            container.setCursor(Cursor.getPredefinedCursor(cursor));
            return true;
         }
      }

      return false;
   }

   /** Transfers cell bounds as WIDTH attributes for each cell. */
   private void syncWidths()
   {
      for (Map.Entry<View,HandleRegions> entry : regionsByView.entrySet())
      {
         HandleRegions regions = entry.getValue();
         View view = entry.getKey();
         // Only CellView entries are written, so the table's own entry is skipped. Each width
         // comes from the last recorded layout.
         if (view instanceof CellView) { setWidthAttribute((CellView)view, ViewUtils.WIDTH_ATTRIBUTES, regions.cell.width); }
      }
   }

   /** Resizes each cell at the given height, by increasing each by the given delta. */
   private void resizeRows(int delta, ViewTable table, List<?> attributes, int col)
   {
      for (CellView cell : TableCells.columnCells(table, col))
      {
         HandleRegions regions;
         if ((cell != null) && ((regions = regionsByView.get(cell)) != null))
         { resizeRow(cell, regions, delta, attributes); }
      }
   }

   /** Sets the height attribute of the given cell, increasing the height by the given delta. */
   private void resizeRow(CellView cell, HandleRegions regions, int delta, List<?> attributes)
   {
      // Heights are clamped at 0, so a large negative delta cannot produce a negative size.
      int newHeight = Math.max(0, regions.cell.height + delta);

      // Update the reference layout.

      regions.cell.height = newHeight;

      // Patch

      AttributeSetImpl atts = new AttributeSetImpl();
      atts.addAttribute(CSS.Attribute.HEIGHT, newHeight + "px");
      modifier.setElementAttributes(cell.getElement(), atts, attributes);
   }

   /** Resizes each cell in the given column, by increasing each by the given delta. */
   private void resizeColumns(int delta, ViewTable table, List<?> attributes, int row)
   {
      for (CellView cell : TableCells.rowCells(table, row))
      {
         HandleRegions regions;
         if ((cell != null) && ((regions = regionsByView.get(cell)) != null))
         { resizeColumn(cell, regions, delta, attributes); }
      }
   }

   /** Sets the width attribute of the given cell, increasing the width by the given delta. */
   private void resizeColumn(CellView cell, HandleRegions regions, int delta, List<?> attributes)
   {
      // Widths are clamped at 0 in the same way as row heights.
      int newWidth = Math.max(0, regions.cell.width + delta);

      // Update the reference layout.

      regions.cell.width = newWidth;

      // Patch the view of interest.

      setWidthAttribute(cell, attributes, newWidth);
   }

   /** Sets the width of the cell, along with those attributes to clear out. */
   private void setWidthAttribute(CellView cell, List<?> attributes, int width)
   {
      AttributeSetImpl atts = new AttributeSetImpl();
      atts.addAttribute(CSS.Attribute.WIDTH, width + "px");
      modifier.setElementAttributes(cell.getElement(), atts, attributes);
   }

   //
   // Java API
   //

   /** If this mouse press is over a resize handle, then start modal dragging operation. */
   @Override
   public final void mousePressed(MouseEvent event)
   {
      // If we are over a resize handle, then indicate that we are resizing.

      updateActiveView(event);
      if (activeView != null)
      {
         // Indicate that we are dragging for the given bounds, which will be incremented by the drag.  Border
         // and padding are left outside the resize range.

         event.consume();
         // dragStart doubles as the "drag armed" flag that mouseDragged checks.
         dragStart = event.getPoint();
         Allocation border;
         if (activeView instanceof TableView)
         { border = ((TableView)activeView).getBorderHelper().getPadding(); }
         else
         { border = ((FloatingFlowView)activeView).getBoxModel().getPadding(); }
         // Padding is taken off so the drag measures the content box. For example, cell x=10,
         // width=100 with padding 2 and 3 gives x=12 and width 95.
         dragBounds.x = activeRegions.cell.x + border.left;
         dragBounds.y = activeRegions.cell.y + border.top;
         dragBounds.width = activeRegions.cell.width - border.left - border.right;
         dragBounds.height = activeRegions.cell.height - border.top - border.bottom;
      }
   }

   @Override
   public final void mouseReleased(MouseEvent event)
   {
      // A non-null separator only exists after at least one drag event, so a plain click never
      // patches the document.
      if (separator != null)
      {
         event.consume();

         // Remove the draggable separator bar, which indicates a drag is in progress.

         container.repaint(separator.getX(), separator.getY(), separator.getWidth(), separator.getHeight());
         container.remove(separator);
         separator = null;

         View anchor = activeView;
         Point point = event.getPoint();
         // The table grid is taken before any attribute changes, so row and column indices refer
         // to the layout the user dragged over.
         ViewTable oldTable = new ViewTable(cellBounds);

         // Only patch when tracking could be paused on the modifier.

         Container parent;
         if ((container != null) && (container.getParent() != null)) { parent = container.getParent(); }
         else { parent = container; }
         // Patching happens only when tracking could be paused. resumeTracking in the finally
         // block is reached only on that path.
         if (TableEdits.pauseTrackingIfNeeded(modifier, parent))
         {
            Rectangle newBounds = computeDragBounds(point);
            try
            {
               if (anchor instanceof TableView)
               {
                  int deltaX = newBounds.x, deltaY = newBounds.y;
                  int newSize = newBounds.width;

                  // Resizing the table also resizes the cells of its last column (or last row), except for
                  // cells with a percentage size.

                  List<?> attributes;
                  CSS.Attribute key;
                  if (horizontal)
                  {
                     attributes = ViewUtils.WIDTH_ATTRIBUTES;
                     key = CSS.Attribute.WIDTH;
                  }
                  else
                  {
                     attributes = ViewUtils.HEIGHT_ATTRIBUTES;
                     key = CSS.Attribute.HEIGHT;
                     newSize = newBounds.height;
                  }

                  if (horizontal)
                  {
                     // Only the last display column absorbs the table width change. Percent-sized
                     // cells are left alone so their relative sizing is kept.
                     for (CellView cell : TableCells.rowCells(oldTable, oldTable.getDisplayColumns() - 1))
                     {
                        HandleRegions regions;
                        if (cell == null) { continue; }
                        regions = regionsByView.get(cell);

                        CssLengthValue length = CssLengthValue.parse(cell.getAttributes().getAttribute(CSS.Attribute.WIDTH));
                        if ((length != null) && length.isPercent()) { continue; }
                        if (regions == null) { continue; }

                        // In right-to-left tables a leftward drag is a negative x delta that
                        // widens the table, so it is negated here.
                        resizeColumn(cell, regions, (AlignUtils.isRtlElement(cellBounds.getElement())
                              ? -deltaX
                              : deltaX), attributes);
                     }
                  }
                  else
                  {
                     for (CellView cell : TableCells.columnCells(oldTable, oldTable.getDisplayRows() - 1))
                     {
                        HandleRegions regions;
                        if (cell == null) { continue; }
                        regions = regionsByView.get(cell);

                        CssLengthValue length = CssLengthValue.parse(cell.getAttributes().getAttribute(CSS.Attribute.HEIGHT));
                        if ((length != null) && length.isPercent()) { continue; }
                        if (regions == null) { continue; }

                        resizeRow(cell, regions, deltaY, attributes);
                     }
                  }

                  AttributeSetImpl atts = new AttributeSetImpl();
                  atts.addAttribute(key, newSize + "px");
                  // The table's own size is written after the edge cells are adjusted.
                  modifier.setElementAttributes(anchor.getElement(), atts, attributes);
               }
               else
               {
                  int delta = newBounds.x;
                  Rectangle anchorColumn = oldTable.find(activeView.getElement());
                  CellView active = (CellView)activeView;
                  if (horizontal)
                  {
                     // Convert the current widths to pixel sizes, then move the change from the neighbouring
                     // column into the resized one.

                     syncWidths();
                     int col = anchorColumn.x + anchorColumn.width - 1, target;
                     // In right-to-left tables the handle lies on the left edge, so the
                     // neighbouring column is on the left side of the index pair.
                     if (AlignUtils.isRtlElement(cellBounds.getElement())) { target = col; col += 1; }
                     else { target = col + 1; }
                     // Cell insets are removed from the delta because the written width excludes
                     // them.
                     delta -= active.getLeftInset() + active.getRightInset();
                     resizeColumns(delta, oldTable, ViewUtils.WIDTH_ATTRIBUTES, col);
                     // The same delta is taken from the neighbouring column, so the total table
                     // width stays unchanged.
                     resizeColumns(-delta, oldTable, ViewUtils.WIDTH_ATTRIBUTES, target);
                     new PixelCellConverter(oldTable, cellBounds, modifier, new EditorViewManager(container))
                        .updateWidths();
                  }
                  else
                  {
                     // Adjust the height of the selected row, taking the difference from the next row.

                     int col = anchorColumn.y + anchorColumn.height - 1, target;
                     target = col + 1;
                     // Cell insets are removed from the delta, as in the horizontal case.
                     delta = newBounds.y - active.getTopInset() - active.getBottomInset();
                     resizeRows(delta, oldTable, ViewUtils.HEIGHT_ATTRIBUTES, col);
                     resizeRows(-delta, oldTable, ViewUtils.HEIGHT_ATTRIBUTES, target);
                     new PixelCellConverter(oldTable, cellBounds, modifier, new EditorViewManager(container))
                        .updateHeights();
                  }
               }
            }
            finally
            { modifier.resumeTracking(); }
         }
      }

      // At the end of dragging, hide the tooltip.

      dragFeedback.hide();
      // Clearing these ends the drag, so later mouseDragged calls do nothing until the next press.
      dragStart = null;
      activeView = null;
   }

   @Override
   public final void mouseDragged(MouseEvent event)
   {
      // Stop listening once the table is no longer in our container.

      if (cellBounds.getContainer() != container)
      { container.removeMouseMotionListener(this); return; }

      // If we are dragging, paint feedback for the cell currently being resized.

      if ((dragStart != null) && (activeView != null))
      {
         event.consume();
         Point point = event.getPoint();

         // Create or reuse the separator to be drawn.

         if (separator == null) { separator = new JSeparator(); container.add(separator); }
         container.repaint(separator.getX(), separator.getY(), separator.getWidth(), separator.getHeight());
         if (horizontal)
         {
            // The fourth argument is height, but it is given as point.x, so the separator's height
            // depends on the pointer position.
            separator.setBounds(point.x, 0, point.x, container.getHeight());
            separator.setOrientation(JSeparator.VERTICAL);
         }
         else
         {
            separator.setBounds(0, point.y, container.getWidth(), point.y);
            separator.setOrientation(JSeparator.HORIZONTAL);
         }
         separator.repaint();

         // Show a tooltip.  When reading right-to-left, the x delta is negated.

         Rectangle newBounds = computeDragBounds(point);
         int x = newBounds.x;
         if (AlignUtils.isRtlElement(cellBounds.getElement())) { x = -x; }
         dragFeedback.showSize(point, newBounds.width, newBounds.height, x, newBounds.y);
      }
   }

   /**
    * Computes the bounds for a resize to the given point.  The x and y hold the drag deltas, while the width
    * and height hold the resulting size.
    */
   private Rectangle computeDragBounds(Point point)
   {
      // If the drag is vertical, then take the difference in the vertical only.
      // If horizontal, then take the difference in the horizontal only.
      //
      // If reading right-to-left, then the difference is taken from the left edge instead of the right.

      int x, hDeltaRef = (AlignUtils.isRtlElement(cellBounds.getElement()) ? 0 : dragBounds.width);
      // In right-to-left tables the reference is the left edge (offset 0); otherwise it is the
      // right edge. Only the axis being dragged gets a nonzero delta.
      x = deltaFrom(horizontal, point.x, dragBounds.x, hDeltaRef);
      int y = deltaFrom(vertical, point.y, dragBounds.y, dragBounds.height);

      // Convert back to full width/height equivalents.

      int newWidth, newHeight = y + dragBounds.height;
      // For example, left-to-right with dragBounds.x=12, width=95 and pointer x=117 gives x=10 and
      // newWidth=105.
      if (AlignUtils.isRtlElement(cellBounds.getElement())) { newWidth = dragBounds.width - x; }
      else { newWidth = x + dragBounds.width; }
      return new Rectangle(x, y, newWidth, newHeight);
   }

   /** Returns the signed difference between the pointer location and the constraint edge, or 0 if not enabled. */
   private static int deltaFrom(boolean axisEnabled, int pointOnAxis, int constraintLocation, int constraintDimension)
   {
      // For example, pointer 117, location 12 and dimension 95 give 10.
      if (axisEnabled) { return pointOnAxis - (constraintLocation + constraintDimension); }
      return 0;
   }

   @Override
   public final void mouseMoved(MouseEvent event)
   {
      // Stop listening once the table is no longer in our container.

      if (cellBounds.getContainer() != container)
      { container.removeMouseMotionListener(this); return; }

      // If we are over one of the resize handles, then request notification for the cell.

      updateActiveView(event);
      if (activeView != null) { event.consume(); }
   }
}
