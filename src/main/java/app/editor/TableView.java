package app.editor;

import com.lorvoria.editlive.common.EditorController;
import com.lorvoria.editlive.common.ElementUtils;
import com.lorvoria.editlive.java2.editor.EditorDocument;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.swing.SizeRequirements;
import javax.swing.event.DocumentEvent;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Element;
import javax.swing.text.JTextComponent;
import javax.swing.text.Position;
import javax.swing.text.StyledDocument;
import javax.swing.text.View;
import javax.swing.text.ViewFactory;
import javax.swing.text.html.BlockView;
import javax.swing.text.html.CSS;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLDocument;
import javax.swing.text.html.StyleSheet;

/**
 * Represents the box-view that encapsulates all the cells and rows within a table.
 */
public final class TableView extends BlockView implements Annotatable, Alignable {

  private AttributeSet viewAttributes;

  /**
   * true if the grid is valid
   */
  private boolean layoutValid;

  /**
   * holds views of type RowView
   */
  private List<View> rows = new ArrayList<View>();

  /**
   * The number of columns
   */
  private int columnCount;

  /**
   * Cached requirements along the minor axis. These are updated when the
   * layout is invalidated.
   */
  SizeRequirements[] columnRequirements;

  /**
   * Requirements of entire table
   */
  private final SizeRequirements widthRequirements = new SizeRequirements();

  /**
   * true if the row span attribute is detected on any rows
   */
  boolean hasRowSpans;

  /**
   * Axis partitioning support
   */
  private RowAxis rowAxis = new RowAxis(this);
  private ColumnAxis columnAxis = new ColumnAxis(this);

  /**
   * Widths and offsets of the columns
   */
  int[] columnWidths;
  int[] columnOffsets;
  float relativeWidthSum;

  /**
   * Cached gap value
   */
  int cellSpacing = 2;

  /**
   * The alignment along the X axis.
   */
  private float alignment = 0f;
  private TableBorderHelper borderHelper;
  private BackgroundPainter backgroundPainter;

  private TableResizeHandler captionHelper;

  /**
   * Whether or not the table's borders collapse.
   */
  private boolean collapsed;

  private float lastAlignment;
  private SizeRequirements minorRequirements;
  private AnnotationManager annotationManager;

  /**
   * Creates a new table view
   */
  public TableView(EditorController controller, Element elem) {
    super(elem, View.Y_AXIS);
    // The resize handler is only created when configuration exists, tables are enabled and the
    // table's range passes the bidi check; every later use is guarded against null.
    if (controller.getConfig() != null
        && ((EditorDocument) getDocument()).isBidiSafe(this.getStartOffset(), this.getEndOffset())
        && !controller.getConfig().isDisableInlineTableResizing()) {
      captionHelper = new TableResizeHandler(this);
    }

    borderHelper = new TableBorderHelper(controller, elem, this);
    backgroundPainter = new BackgroundPainter(this);
    controller.optionsHolder.register(this);
  }

  @Override
  public final void setPropertiesFromAttributes() {
    super.setPropertiesFromAttributes();
    StyleSheet sheet = getStyleSheet();
    if (sheet != null) {
      viewAttributes = sheet.getViewAttributes(this);

      // Without a border-spacing value the default gap of 2 pixels is used.
      final Object o = viewAttributes.getAttribute(CssAttributes.borderSpacing);
      cellSpacing = (o == null) ? 2 : (int) CssLengthValue.parseDefault(o.toString()).getValue();
    }
    // viewAttributes is only assigned when a stylesheet exists, so this line relies on
    // setPropertiesFromAttributes having run with a stylesheet.
    collapsed = "collapse".equals(viewAttributes.getAttribute(CssAttributes.borderCollapse));

    if (collapsed) {
      cellSpacing = 0;
    }

    float f = ViewUtils.getAlignmentFactor(this);

    String attr;
    // An explicit align attribute overrides the CSS alignment factor. Any value other than center
    // or right means start-aligned: right for right-to-left content, left otherwise.
    if ((attr = (String) getElement().getAttributes().getAttribute(HTML.Attribute.ALIGN)) != null) {
      if ("center".equalsIgnoreCase(attr)) {
        f = 0.5f;
      }
      else if ("right".equalsIgnoreCase(attr)) {
        f = 1f;
      }
      else {
        if (AlignUtils.isRtlElement(getElement())) {
          f = 1f;
        }
        else {
          f = 0f;
        }
      }
    }

    alignment = f;
    borderHelper.loadBorderAttributes();
    backgroundPainter.updateFromAttributes();
    updateAnnotations();
  }

  @Override
  public final float getAlignment(int axis) {
    if (axis == X_AXIS) {
      return alignment;
    }
    else {
      return super.getAlignment(axis);
    }
  }

  public final void invalidateLayout() {
    borderHelper.loadBorderAttributes();
    for (int i = 0; i < getRowCount(); i++) {
      if (getView(i) instanceof RowView) {
        getRow(i).refreshCells();
      }
    }

    layoutValid = false;
    preferenceChanged(null, true, true);

  }

  @Override
  protected final StyleSheet getStyleSheet() {
    final HTMLDocument doc = (HTMLDocument) getDocument();
    return doc.getStyleSheet();
  }

  /**
   * The resize handler is given the new parent before the view attaches, and properties are
   * reloaded because the stylesheet comes from the document.
   */
  @Override
  public final void setParent(View parent) {
    if (captionHelper != null) {
      captionHelper.setView(parent);
    }

    super.setParent(parent);
    setPropertiesFromAttributes();
  }

  @Override
  protected final SizeRequirements calculateMinorAxisRequirements(int axis, SizeRequirements r) {
    ensureGrid();
    final TableView table = this;

    table.ensureGrid();

    // Basically we need to calculate the requirements for each column.
    // This can be done by iterating over the rows, and for each
    // row iterating over the cells that have a span of 1.
    // This will give us the minimal column requirements.  Then
    // we iterate over the rows again looking for cells that
    // span multiple columns.  If the total span of a cell is more
    // than the current request, the additional space is
    // apportioned to the columns the cell spans.
    for (final SizeRequirements req : table.columnRequirements) {
      // Column requirements are reset on every pass so values from a previous layout do not
      // persist; single-column cells first set the minimum width of each column.
      req.minimum = 0;
      req.preferred = 0;
      req.maximum = Integer.MAX_VALUE;
    }

    boolean hasColumnSpans = false;
    for (int row = 0; row < table.rows.size(); row++) {
      RowView tr = table.getRow(row);
      if (tr != null) {
        for (int cell = 0; cell < tr.getViewCount(); cell++) {
          if (tr.getView(cell) instanceof CellView) {
            CellView cellView = (CellView) tr.getView(cell);

            int column = cellView.getColumn();
            int spanAttribute = getSpanAttribute(cellView, HTML.Attribute.COLSPAN);

            if (spanAttribute == 1) {
              // get the cell requirements
              SizeRequirements req = table.columnRequirements[column];

              // set the cell width, when the cell is one wide
              req.minimum =
                  (int) Math.max(cellView.getMinimumSpan(axis), req.minimum);
              req.preferred =
                  (int) Math.max(cellView.getPreferredSpan(axis), req.preferred);
              req.maximum =
                  (int) Math.min(cellView.getMaximumSpan(axis), req.maximum);
            }
            else {
              // cell spans more than once
              hasColumnSpans = true;
            }
          }
        }
      }
    }

    // If there are cells that span more than one column, then the
    // additional space needed to accommodate these cells needs
    // to be apportioned among the columns that have been
    // spanned over.  The idea is to apportion the additional needed
    // space over the columns that comprise the total span.
    //
    // This is not a perfect solution because it is not the most
    // efficient method of allocating space for the span cells.
    // It could happen that a span cell over multiple columns
    // be the only member of those columns, and thus force the
    // allocations to be distributed the same as if the cell
    // was not there.
    if (hasColumnSpans) {
      for (int row = 0; row < table.rows.size(); row++) {
        RowView tr = table.getRow(row);
        if (tr != null) {
          for (int cell = 0; cell < tr.getViewCount(); cell++) {
            if (tr.getView(cell) instanceof CellView) {
              CellView cellView = (CellView) tr.getView(cell);
              int column = cellView.getColumn();
              int totalCellSpan = getSpanAttribute(cellView, HTML.Attribute.COLSPAN);

              if (totalCellSpan > 1) {
                // This cell spans multiple columns.  Determine the
                // total minimum and preferred sizes for the columns
                // it spans.
                int minSpan = 0;
                int prefSpan = 0;

                // Assumes column + colspan stays within columnRequirements; ensureGrid grows
                // columnCount to cover every span, which keeps this index in range.
                for (int j = column; j < (column + totalCellSpan); j++) {
                  SizeRequirements cellReq =
                      table.columnRequirements[j];
                  minSpan += cellReq.minimum;
                  prefSpan += cellReq.preferred;
                }

                // If the span of this cell is at least
                // the total min/pref span, apportion the
                // space over the columns it spans.
                if (minSpan <= cellView.getMinimumSpan(axis)) {
                  int[] span = table.distributeSpan(column, totalCellSpan, cellView.getMinimumSpan(axis));

                  for (int j = column; j < (column + totalCellSpan); j++) {
                    SizeRequirements cellReq =
                        table.columnRequirements[j];

                    // set min width, pref width, max width
                    cellReq.minimum = Math.max(span[j - column], cellReq.minimum);
                    cellReq.preferred = Math.max(cellReq.minimum, cellReq.preferred);
                    cellReq.maximum = Math.max(cellReq.preferred, cellReq.maximum);
                  }
                }

                if (prefSpan <= cellView.getPreferredSpan(axis)) {
                  int[] span = table.distributeSpan(column, totalCellSpan, cellView.getPreferredSpan(axis));

                  for (int j = column; j < (column + totalCellSpan); j++) {
                    SizeRequirements cellReq =
                        table.columnRequirements[j];

                    // set pref width, max width
                    cellReq.preferred = Math.max(span[j - column], cellReq.preferred);
                    cellReq.maximum = Math.max(cellReq.preferred, cellReq.maximum);
                  }
                }

              }
            }
          }
        }
      }
    }

    if (r == null) {
      minorRequirements = r = new SizeRequirements();
    }

//	calculating width requirements of the column by calculating the
//	minWidth span,preferred width span,maxwidth span and then
//	setting them to the size requirement of the table view
    int totalPreferred = 0;
    int totalMinimum = 0;

    int maxSpan = 0;

    // The gap before each column is the larger of its own leading gap and the previous column's
    // trailing gap, so adjacent gaps are counted once, not summed. The last trailing gap is added
    // after the loop.
    for (int i = 0; i < columnRequirements.length; i++) {
      columnAxis.setIndex(i);
      final int gap = Math.max(maxSpan, ((int) columnAxis.getPreferredHeight()));
      totalMinimum += columnRequirements[i].minimum + gap;
      totalPreferred += columnRequirements[i].preferred + gap;
      maxSpan = (int) columnAxis.getMinimumHeight();
    }
    totalMinimum += maxSpan;
    totalPreferred += maxSpan;

    final SizeRequirements reqs = r;
    reqs.minimum = totalMinimum;
    reqs.preferred = totalPreferred;
    reqs.maximum = reqs.preferred;

    AttributeSet attributes = getAttributes();

    if (attributes.getAttribute(CSS.Attribute.WIDTH) != null) {
      final CssLengthValue width = CssLengthValue.parse(attributes.getAttribute(CSS.Attribute.WIDTH));
      applyFixedSize(reqs, width);
    }
    else if (attributes.getAttribute(HTML.Attribute.WIDTH) != null) {
      final CssLengthValue width = CssLengthValue.parseDefault(attributes.getAttribute(HTML.Attribute.WIDTH).toString());
      applyFixedSize(reqs, width);
    }

    widthRequirements.minimum = reqs.minimum;
    widthRequirements.preferred = reqs.preferred;
    widthRequirements.maximum = reqs.maximum;

    r.alignment = alignment;

    // The requirements are reduced by one pixel per column, which pairs with the one-pixel gap
    // adjustments made during layout.
    shrinkRequirements(r, columnRequirements.length);

    return r;

  }

  @Override
  protected final SizeRequirements calculateMajorAxisRequirements(int axis,
                                                                  SizeRequirements r) {

    ensureGrid();

    rowAxis.computeExtras();

    if (r == null) {
      r = new SizeRequirements();
    }

    int totalPreferred = 0;
    int totalMinimum = 0;

    int span = 0;
    for (int i = 0; i < rows.size(); i++) {
      rowAxis.setIndex(i);
      span = Math.max(span, ((int) rowAxis.getPreferredHeight()));
      totalPreferred += (rowAxis.getPreferredWidth() + span);
      totalMinimum += (rowAxis.getMinimumWidth() + span);
      span = (int) rowAxis.getMinimumHeight();

    }

    totalPreferred += span;
    totalMinimum += span;

    r.minimum = totalMinimum;
    r.preferred = totalPreferred;
    r.maximum = totalPreferred;

    AttributeSet attributes = getAttributes();

    if (attributes.getAttribute(CSS.Attribute.HEIGHT) != null) {
      final CssLengthValue height = CssLengthValue.parse(attributes.getAttribute(CSS.Attribute.HEIGHT).toString());
      applyFixedSize(r, height);
    }
    else if (attributes.getAttribute(HTML.Attribute.HEIGHT) != null) {
      final CssLengthValue height = CssLengthValue.parseDefault(attributes.getAttribute(HTML.Attribute.HEIGHT).toString());
      applyFixedSize(r, height);
    }

    if (!collapsed) {
      // Rows are reduced by one pixel per gap between rows, so n rows lose n - 1 pixels; collapsed
      // tables skip this because layoutSpans already narrows collapsed gaps.
      shrinkRequirements(r, rows.size() - 1);
    }

    return r;
  }

  private static void shrinkRequirements(SizeRequirements r, int gap) {
    r.preferred -= gap;
    r.minimum -= gap;
    r.maximum -= gap;
  }

  /**
   * Only absolute lengths apply; percentages and null are ignored. A fixed size below the content
   * minimum cannot shrink the table, so preferred and maximum are pinned to the minimum instead.
   */
  private static void applyFixedSize(SizeRequirements reqs, CssLengthValue fixedSize) {
    if (fixedSize != null && !fixedSize.isPercent()) {
      if (fixedSize.getValue() < reqs.minimum) {
        reqs.preferred = reqs.minimum;
        reqs.maximum = reqs.minimum;
      }
      else {
        reqs.minimum = (int) fixedSize.getValue();
        reqs.preferred = (int) fixedSize.getValue();
        reqs.maximum = (int) fixedSize.getValue();
      }
    }
  }

  /**
   * Splits availableSpan across the spanned columns in proportion to their current requirements,
   * using Swing's tiled-position algorithm. The array copy shares the SizeRequirements objects,
   * and only the returned spans are used.
   */
  private int[] distributeSpan(int startIndex, int span, float availableSpan) {
    SizeRequirements[] reqs = new SizeRequirements[span];
    System.arraycopy(columnRequirements, startIndex, reqs, 0, span);
    int[] offsets = new int[reqs.length];
    int[] spans = new int[reqs.length];
    final int totalSpan = (int) availableSpan;
    SizeRequirements.calculateTiledPositions(totalSpan, null, reqs, offsets, spans);
    return spans;
  }

  /**
   * Finds rows in the element structure, adding them in
   * row number order to the supplied Collection, and correctly maintains the
   * embedded index of the RowView object;
   */
  private static int collectRowCells(View view,
                                     int index,
                                     Collection<View> rows) {

    for (int i = 0; i < view.getViewCount(); i++) {
      final View v = view.getView(i);
      if (v instanceof RowView) {
        final RowView row = (RowView) v;
        rows.add(row);
        // Column occupancy is cleared here before assignCells marks it again for the new grid.
        row.clearOccupied();
        row.setStartColumn(rows.size() - 1);
        row.setColumnCount(index);
        index++;
      }
      else if (v.getElement().getAttributes().getAttribute(AttributeSet.NameAttribute) instanceof ExtraHtmlTag) {
        index = collectRowCells(v, index, rows);
      }
      else {
        rows.add(v);
        index++;
      }
    }

    return index;
  }

  /**
   * Rebuilds the row list, column assignment and per-column requirement arrays only when the
   * layout has been invalidated. The border helper is refreshed on every call because the insets
   * come from its padding.
   */
  private void ensureGrid() {
    borderHelper.loadBorderAttributes();

    if (!layoutValid) {
      updateAnnotations();

      final Allocation p = borderHelper.getPadding();
      setInsets((short) p.top, (short) p.left, (short) p.bottom, (short) p.right);

      // find the rows and assign their cells to columns
      rows.clear();
      hasRowSpans = false;

      collectRowCells(this, 0, rows);

      columnCount = 0;

      relativeWidthSum = 0;

      for (int r = 0; r < rows.size(); r++) {
        // make sure column arrangement correct
        RowView row = getRow(r);
        assignCells(r, row, row);
      }

      columnWidths = new int[columnCount];
      columnOffsets = new int[columnCount];

      columnRequirements = new SizeRequirements[columnCount];
      for (int i = 0; i < columnCount; i++) {
        columnRequirements[i] = new SizeRequirements();
        columnRequirements[i].maximum = Integer.MAX_VALUE;
      }
      layoutValid = true;
    }
  }

  private void assignCells(final int r, final RowView row, final View parent) {
    // This sum is reset for each row, so after ensureGrid it holds only the percentage widths of
    // the last row processed.
    relativeWidthSum = 0;
    for (int i = 0; parent != null && i < parent.getViewCount(); i++) {
      View view = parent.getView(i);
      if (view instanceof CellView) {
        CellView cell = (CellView) view;

        AttributeSet attrIn = cell.getAttributes();
        if (attrIn.getAttribute(CSS.Attribute.WIDTH) != null) {
          final CssLengthValue width = CssLengthValue.parse(attrIn.getAttribute(CSS.Attribute.WIDTH));
          if (width != null && width.isPercent()) {
            relativeWidthSum += width.resolve(100f);
          }
        }
        // A cell goes to the first column not already taken by a row-spanning cell from an earlier
        // row or by an earlier cell in this row.
        int column = 0;
        while (row.isOccupied(column)) {
          column++;
        }

        int columnSpan = getSpanAttribute(cell, HTML.Attribute.COLSPAN);

        int rowSpan = getSpanAttribute(cell, HTML.Attribute.ROWSPAN);

        if (rowSpan > 1) {
          hasRowSpans = true;
        }

        cell.setColumn(column);

        boolean markSpan = rowSpan > 1;

        // occupy the spanned columns in every row the cell spans
        for (int rowspan = 0; rowspan < rowSpan; rowspan++) {
          RowView spannedRow = getRow(rowspan + r);
          if (spannedRow != null) {
            if (markSpan) {
              spannedRow.requestRelayout();
            }
            for (int colspan = 0; colspan < columnSpan; colspan++) {
              spannedRow.markOccupied(column + colspan);

            }
          }
        }

        // The column count is the furthest column any cell reaches, so ragged rows still get
        // requirement slots for every column.
        columnCount = Math.max(columnCount, column + columnSpan);
      }
      else if (view.getElement().getAttributes().getAttribute(AttributeSet.NameAttribute) instanceof ExtraHtmlTag) {
        assignCells(r, row, view);
      }
    }
  }

  public final RowView getRow(int r) {
    if (r < rows.size()) {
      final View view = rows.get(r);
      if (view instanceof RowView) {
        return (RowView) view;
      }
    }
    return null;
  }

  public final int getRowCount() {
    return rows.size();
  }

  public final SizeRequirements getWidthRequirements() {
    return widthRequirements;
  }

  public final int getRowExtent(final int startRow, final int endRow) {
    RowView startView = getRow(startRow);
    RowView endView = getRow(endRow);
    if (startView == null || endView == null) {
      return 0;
    }

    final int startIndex = startView.getColumnCount();
    final int endIndex = endView.getColumnCount();

    // Height from the top of row startRow's view to the bottom of row endRow's view, measured
    // through the views' child indices rather than the row-list positions.
    return getOffset(Y_AXIS, endIndex) - getOffset(Y_AXIS, startIndex) + getSpan(Y_AXIS, endIndex);
  }

  public static int getColumnSpan(View view) {
    return getSpanAttribute(view, HTML.Attribute.COLSPAN);
  }

  public static int getRowSpan(View view) {
    return getSpanAttribute(view, HTML.Attribute.ROWSPAN);
  }

  /**
   * A missing attribute (reported as -1) or a value that is not a number counts as a span of 1.
   */
  private static int getSpanAttribute(View view, HTML.Attribute attr) {
    final Element element = view.getElement();
    try {
      int span = ElementUtils.getIntAttribute(element, attr);
      if (span == -1) {
        return 1;
      }
      else {
        return span;
      }
    }
    catch (NumberFormatException ex) {
      return 1;
    }

  }

  @Override
  protected final void layoutMinorAxis(int targetSpan, int axis, int[] offsets, int[] spans) {
    // The enclosing context's indent is added to the left inset. For a fully fixed-width table a
    // change in indent triggers a new preference pass, because the fixed requirements do not
    // otherwise move.
    final float inputAlignment = ViewUtils.getEnclosingContext(this).getLeftExtent(this);
    final Allocation p = borderHelper.getPadding();
    final short adjustedAlignment = (short) (inputAlignment + (short) p.left);
    setInsets(getTopInset(), adjustedAlignment, getBottomInset(), getRightInset());

    if (minorRequirements.preferred == minorRequirements.minimum && minorRequirements.preferred == minorRequirements.maximum) {
      if (inputAlignment != lastAlignment) {
        lastAlignment = inputAlignment;
        preferenceChanged(this, true, false);
      }
    }
    else {
      lastAlignment = 0;
    }

    ensureGrid();
    for (int i = 0, count = getRowCount(); i < count; i++) {
      RowView tr = getRow(i);
      if (tr != null) {
        tr.layoutChanged(axis);
      }
    }

    // Column offsets and widths are stored here before the rows lay out their cells against them.
    columnAxis.layoutColumns(columnWidths, columnOffsets, targetSpan);
    layoutSpans(columnAxis, targetSpan);
    super.layoutMinorAxis(targetSpan, axis, offsets, spans);
  }

  @Override
  protected final void layoutMajorAxis(int targetSpan, int axis, int[] offsets, int[] spans) {
    rowAxis.setSpanArrays(spans, offsets);
    layoutSpans(rowAxis, targetSpan); // rows and cols same
  }

  @Override
  public final void replace(int offset, int length, View[] views) {
    super.replace(offset, length, views);
    layoutValid = false;
  }

  public final void markLayoutInvalid() {
    layoutValid = false;
  }

  @Override
  protected final void forwardUpdate(DocumentEvent.ElementChange ec,
                                     DocumentEvent e, Shape shape, ViewFactory f) {
    super.forwardUpdate(ec, e, shape, f);
    // invalidate layout - will be done lazily
    layoutValid = false;
    if (shape != null) {
      Component c = getContainer();
      if (c != null) {
        Rectangle alloc = ViewUtils.toRectangle(shape);
        c.repaint(alloc.x, alloc.y, alloc.width, alloc.height);
      }
    }
  }

  private void layoutSpans(SpanAxis spanAxis, int targetSpan) {
    spanAxis.layoutCell();

    int maxSpan = 0;
    long totalPreferred = 0;
    long totalMinimum = 0;
    long totalMaximum = 0;

    while (spanAxis.isSpanning()) {
      final int gap = Math.max(maxSpan, ((int) spanAxis.getPreferredHeight()));
      // With collapsed borders adjacent tracks share a border pixel, so each gap is one smaller
      // than in separated mode.
      maxSpan = collapsed ? gap - 1 : gap;
      spanAxis.setColumnSpan(maxSpan);

      spanAxis.setRowSpan((int) spanAxis.getPreferredWidth());
      totalPreferred += spanAxis.getRowSpan() + spanAxis.getColumnSpan();
      totalMinimum += spanAxis.getMinimumWidth() + spanAxis.getColumnSpan();
      totalMaximum += spanAxis.getMaximumWidth() + spanAxis.getColumnSpan();

      maxSpan = (int) spanAxis.getMinimumHeight();
    }

    totalPreferred += maxSpan;
    totalMinimum += maxSpan;
    totalMaximum += maxSpan;

    // Positive delta means the target is wider than preferred and tracks grow toward their
    // maximum; negative means they shrink toward their minimum. For example, target 300, preferred
    // 260 and maximum 360 give a factor of 40/100 = 0.4.
    final long delta = targetSpan - totalPreferred;

    float factor = 0f;
    if (delta != 0L) {
      if (delta > 0L) {
        factor = delta / (float) (totalMaximum - totalPreferred);
      }
      else {
        factor = delta / (float) (totalPreferred - totalMinimum);
      }

      // The factor is clamped to [-1, 1] so no track is pushed past its maximum or below its
      // minimum by the proportional share.
      factor = Math.max(Math.min(factor, 1f), -1f);
    }

    spanAxis.layoutCell();
    int offset = 0;
    while (spanAxis.isSpanning()) {
      final int gap = offset + spanAxis.getColumnSpan();
      spanAxis.setColumnSpan(gap);

      boolean isLast = false;

      if (spanAxis instanceof ColumnAxis) {
        isLast = spanAxis.getEndRow() == spanAxis.getStartRow() - 1;
      }
      else {
        // For rows, the last track is the last one that is not a NullHtmlView, so trailing
        // placeholder views do not take the extra collapsed-border pixel.
        final Object endRow = rows.get(spanAxis.getEndRow());
        if (endRow instanceof NullHtmlView) {
          isLast = false;
        }
        else {
          isLast = true;
          for (int i = spanAxis.getEndRow() + 1; i < spanAxis.getStartRow(); i++) {
            final Object row = rows.get(i);
            if (!(row instanceof NullHtmlView)) {
              isLast = false;
              break;
            }
          }
        }
      }

      // Each track gets its share of the slack in proportion to its own room to grow (maximum
      // minus preferred) or shrink (preferred minus minimum).
      int dspan = Math.round(factor
          * (factor > 0f ? ((int) spanAxis.getMaximumWidth())
              - spanAxis.getRowSpan() : spanAxis.getRowSpan()
          - (int) spanAxis.getMinimumWidth()));
      int newSpan = (int) Math
          .min(spanAxis.getRowSpan() + dspan, spanAxis.getMaximumWidth());

      // When shrinking, one more pixel is taken from every track.
      if (delta < 0) {
        newSpan--;
      }

      // In collapsed mode each track gets one more pixel to cover the shared border, and the last
      // track one more again for the closing border.
      if (collapsed) {
        newSpan++;
        if (isLast) {
          newSpan++;
        }
      }

      spanAxis.setRowSpan(newSpan);
      // The offset is clamped to Integer.MAX_VALUE because maximum spans may be near that value
      // and adding the gap would overflow.
      offset = (int) Math.min((long) gap + spanAxis.getRowSpan(), Integer.MAX_VALUE);
      // A collapsed last track that ends exactly at the target span gets one more pixel; one that
      // overruns it is cut back so it ends one pixel past the target.
      if (collapsed && isLast && offset == targetSpan) {
        newSpan++;
        spanAxis.setRowSpan(newSpan);
      }
      else if (collapsed && isLast && offset > targetSpan) {
        spanAxis.setRowSpan(newSpan - (offset - targetSpan - 1));
      }
    }
  }

  @Override
  public final int getResizeWeight(int axis) {
    return 1;
  }

  @Override
  public final void paint(Graphics g, Shape shape) {
    if (captionHelper != null) {
      captionHelper.setViewBounds(this, shape);
    }

    backgroundPainter.paint(g, shape);
    Rectangle allocated = shape.getBounds();
    final int count = getViewCount();
    // The caption is painted at its own place, but the border rectangle is moved below it; the
    // clip changes further down also alter this rectangle, so the border gets the shifted area.
    adjustForCaption(allocated);
    for (int i = 0; i < count; i++) {
      getView(i).paint(g, getChildAllocation(i, shape));
    }

    Rectangle clip = allocated;

    float alignment = ViewUtils.getEnclosingContext(this).getLeftExtent(this);

    clip.x += (int) alignment;
    clip.width -= (int) alignment;

    borderHelper.paint(g, allocated);
    annotationManager.paint(g, shape);
  }

  // moves the rectangle below the caption, if the table has one
  public final void adjustForCaption(Rectangle rectangle) {
    final View captionView = getView(0);
    if (captionView instanceof CaptionView) {
      final CaptionView caption = (CaptionView) captionView;
      // One extra pixel keeps the border clear of the caption's bottom edge.
      int captionSpan = (int) captionView.getPreferredSpan(Y_AXIS) + caption.getTopInset() + caption.getBottomInset() + 1;
      rectangle.setBounds(rectangle.x, rectangle.y + captionSpan, rectangle.width, rectangle.height - captionSpan);
    }
  }

  /**
   * Fetches the child view that is represented by the
   * specified model position.
   * Override here to be inclusive (allocate for right of child --
   * many views are really only 1 position and can return zero
   * length regions, but fails because top asked for returns
   * view that gets zero length region)
   *
   * @param pos the position &gt;= 0
   * @param alloc the allocated region for at least the immediate children
   * @return the view representing the model position, or
   *         <code>null</code> if there isn't one.
   */
  @Override
  protected final View getViewAtPosition(int pos, Rectangle alloc) {
    int n = getViewCount();
    for (int i = 0; i < n; i++) {
      View v = getView(i);
      int start = v.getStartOffset();
      int end = v.getEndOffset();
      if ((start <= pos) && (pos < end)) {
        allocateChild(alloc, i);
        return v;
      }
    }
    // A position at the end offset belongs to the last child, so the caret after the table still
    // finds a view.
    if (pos == getEndOffset()) {
      final int i = n - 1;
      allocateChild(alloc, i);
      return getView(i);
    }
    return null;
  }

  private void allocateChild(Rectangle alloc, final int i) {
    if (alloc != null) {
      childAllocation(i, alloc);
    }
  }

  /**
   * Fetches the child view at the given point.
   *
   * @param x the location <em>x</em> &gt;= 0
   * @param y the location <em>y</em> &gt;= 0
   * @param alloc the allocated region to render into
   * @return the child view
   */
  @Override
  protected final View getViewAtPoint(final int x, final int y, final Rectangle alloc) {
    final int count = getViewCount();
    final Rectangle tmpChildRect = new Rectangle();
    for (int n = 0; n < count; n++) {
      tmpChildRect.setBounds(alloc);
      childAllocation(n, tmpChildRect);
      View v = getView(n);
      // Rows are hit-tested cell by cell so row-spanning cells that extend below their own row can
      // still be found.
      if (v instanceof RowView) {
        View ret = ((RowView) v).viewAt(x, y, tmpChildRect);
        if (ret != null) {
          alloc.setBounds(tmpChildRect);
          return ret;
        }
      }
    }
    return super.getViewAtPoint(x, y, alloc);
  }

  @Override
  public final int getNextVisualPositionFrom(int pos, Position.Bias b, Shape a, int direction,
                                             Position.Bias[] biasRet)
      throws BadLocationException {
    return ViewNavigator.nextVisualPosition(this, pos, b, a, direction, biasRet);
  }

  /**
   * Provides a mapping from the document model coordinate space
   * to the coordinate space of the view mapped to it.
   *
   * @param pos the position to convert &gt;= 0
   * @param a   the allocated region to render into
   * @return the bounding box of the given position is returned
   * @exception BadLocationException if the given position does not represent a
   *   valid location in the associated document
   * @see javax.swing.text.View#modelToView
   */
  @Override
  public final Shape modelToView(int pos, Shape a, Position.Bias b)
      throws BadLocationException {

    EditorCaret caret = (EditorCaret) ((JTextComponent) getContainer()).getCaret();
    int depth = caret.getDepth();

    // When the caret sits on the table element itself, a one-pixel-wide caret is drawn at the left
    // edge, or at the right edge when at the end of the table or document.
    if (caret.getDot() == pos && caret.getElementAt(pos, b, depth) == this.getElement()) {
      Rectangle rect = ViewUtils.toRectangle(a);

      if (pos == this.getEndOffset() || pos == getDocument().getLength()) {
        rect.x = rect.x + rect.width - 1;
        rect.width = 1;
      }
      else {
        rect.width = 1;
      }

      return rect;
    }
    else {
      return super.modelToView(pos, a, b);
    }
  }

  /**
   * Loads all of the children to initialize the view.
   * This is called by the <code>setParent</code> method.
   * Subclasses can override this to do additional things,
   * but by default, each child is created and added.
   *
   * @param f the view factory
   */
  @Override
  protected final void loadChildren(ViewFactory f) {
    if (f == null) {
      return;
    }
    Element e = getElement();
    int n = e.getElementCount();
    List<View> added = new ArrayList<View>(n);
    for (int i = 0; i < n; i++) {
      Element child = e.getElement(i);
      // Child elements that contain no TR or CAPTION at any depth get a NullHtmlView so each
      // element still has a view.
      if (!loadRows(f, child, added)) {
        // no rows, view expected
        View view = new NullHtmlView(child);
        added.add(view);
      }
    }

    if (n > 0) {
      replace(0, 0, added.toArray(new View[added.size()]));
    }
  }

  private boolean loadRows(final ViewFactory f, final Element child, final List<View> added) {
    final AttributeSet atts = child.getAttributes();
    Object name = atts.getAttribute(AttributeSet.NameAttribute);

    if (name == HTML.Tag.TR || name == HTML.Tag.CAPTION) {
      View view = f.create(child);
      added.add(view);
      return true;
    }
    boolean ret = false;
    for (int i = 0; i < child.getElementCount(); i++) {
      Element nestedChild = child.getElement(i);
      boolean loaded = loadRows(f, nestedChild, added);
      ret = ret || loaded;
    }
    return ret;
  }

  final TableResizeHandler getCaptionHelper() {
    return captionHelper;
  }

  public final BorderPainter getBorderHelper() {
    return borderHelper;
  }

  // a position inside the caption maps to the end of the caption
  @Override
  public final int viewToModel(float fx, float fy, Shape a, Position.Bias[] bias) {
    final int superPos = super.viewToModel(fx, fy, a, bias);

    final StyledDocument document = (StyledDocument) this.getElement().getDocument();
    final Element element = document.getCharacterElement(superPos);
    final Element findAncestorByTag = ElementUtils.findAncestorByTag(HTML.Tag.TABLE, element);
    // A hit anywhere inside a caption in the first child slot of the table moves the caret to the
    // caption's end with forward bias.
    final boolean captionIsHit = findAncestorByTag != null && ElementUtils.getTag(findAncestorByTag.getElement(0)) == HTML.Tag.CAPTION && superPos >= findAncestorByTag.getElement(0).getStartOffset() && superPos <= findAncestorByTag.getElement(0).getEndOffset();
    if (captionIsHit) {
      bias[0] = Position.Bias.Forward;
      return findAncestorByTag.getElement(0).getEndOffset();
    }

    if (findAncestorByTag != null) {
      // Positions on tbody marker tags are moved one step inward, past the opening marker or
      // before the closing one, so the caret does not land on the marker.
      if ("eljcustomtag".equals(element.getName())) {
        final Object src = element.getAttributes().getAttribute(HTML.Attribute.SRC);
        if ("tbody".equals(src)) {
          return superPos + 1;
        }
        if ("/tbody".equals(src)) {
          return superPos - 1;
        }
      }
    }

    return superPos;
  }

  @Override
  public final void setViewAnnotationManager(AnnotationManager annotationManager) {
    this.annotationManager = annotationManager;
  }

  public final void updateAnnotations() {
    annotationManager.refresh(this);
  }

  @Override
  public final Cursor getCursorFor(MouseEvent event, int area, Point eventPoint, Rectangle viewRect) {
    return annotationManager.getCursor(event, area, viewRect, eventPoint);
  }

  @Override
  public final String getToolTipText(float x, float y, Shape viewRect) {
    return annotationManager.getToolTipText(x, y, ViewUtils.toRectangle(viewRect));
  }

  // made public
  @Override
  public final short getTopInset() {
    return super.getTopInset();
  }

  @Override
  public final Rectangle getInsideAllocation(Shape a) {
    return super.getInsideAllocation(a);
  }

  /**
   * Returns the live list; any change made through it affects layout until the next rebuild.
   */
  final List<View> getRows() {
    return rows;
  }


}
