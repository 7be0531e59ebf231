package app.editor;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.common.ElementUtils;
import com.lorvoria.editlive.java2.editor.DocumentModifier;
import com.lorvoria.editlive.java2.editor.EditorDocument;
import com.lorvoria.editlive.model.table.LorvoriaTableModel;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import javax.swing.SizeRequirements;
import javax.swing.text.AttributeSet;
import javax.swing.text.EditorKit;
import javax.swing.text.Element;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.View;
import javax.swing.text.html.CSS;
import javax.swing.text.html.HTML;

public final class TableAutofit {
  private static final Log log = LogFactory.getLog(TableAutofit.class);
  private static final List<Object> WIDTH_ATTRIBUTES = FixedLists.listOf(HTML.Attribute.WIDTH, CSS.Attribute.WIDTH);

  public static void autofit(EditLivePane editor, DocumentModifier modifier) {
    EditorDocument eDoc = editor.getLorvoriaDocument();
    Element tableEl = eDoc.getParagraphElement(editor.getCaretPosition());
    tableEl = ElementUtils.findAncestorByTag(HTML.Tag.TABLE, tableEl);
    if (tableEl == null) {
      log.error("Table Autofit called while not in a table");
      return;
    }
    modifier.startElementPropertiesTransaction();
    try {
      TableAutofit autofit = new TableAutofit(tableEl, editor.getEditorKit(), editor, modifier);
      // Choose one of three branches: 0 fits the cells to a pixel table width,
      // 1 recomputes percentage cell widths, anything else removes the cell widths.
      int exitCode;
      {
        String tableWidth = getSpecifiedWidth(autofit.table);
        // A table with no width, or with a '%' anywhere in its width, takes the percentage test.
        // Any other width is treated as a pixel value.
        boolean isPercent = tableWidth == null || tableWidth.lastIndexOf('%') >= 0;
        if (isPercent) {
          // If every cell has a percentage width, we use the percentage branch.
          // If any cell has no percentage width, we use the clear branch.
          exitCode = 1;
          for (Element element : autofit.getCellElements()) {
            String cellWidth = getSpecifiedWidth(element);
            // A cell counts as a percentage only when '%' is its last character. A missing width
            // or a value such as "50%x" sends the table to the clear branch.
            boolean isCellPercent = cellWidth != null && cellWidth.lastIndexOf('%') == cellWidth.length() - 1;
            if (!isCellPercent) {
              exitCode = 0;
              break;
            }
          }
          // Record our exit code, which will be one if all cells have percentage widths.
          exitCode = exitCode != 0 ? 1 : 2;
        } else {
          // We have a pixel width, so continue with below.
          exitCode = 0;
        }
      }

      switch (exitCode) {
        case 0: {
          // We have a fixed pixel value set on the table as a whole.
          // We start by getting the value.
          int targetWidth;
          {
            String valueString = getSpecifiedWidth(autofit.table);
            // An unparseable width gives 0, so no column grows beyond its minimum.
            targetWidth = valueString == null ? 0 : parseWidthValue(valueString);
          }
          List<CellGroup> columns = autofit.buildColumnGroups();
          int totalMin = 0;

          // Initially size each column (and the cells inside) to their minimum size.
          // We also keep track of the total minimum size.
          for (CellGroup column : columns) {
            totalMin += column.minWidth;
            column.applyMinimum();
          }

          // Widen the columns under colspanned cells so those cells reach their minimum width.
          int totalWidth = totalMin;
          // This must run after applyMinimum, because addWidth and grow throw until every column
          // has a width.
          totalWidth = autofit.applyMinimumWidths(columns, totalWidth);
          if (totalWidth < targetWidth) {
            // Start updating the columns with small increments, in turn, so that, regardless of order, we end up
            // in the same state each time. This ends up being a reasonably fair distribution.
            int remain = targetWidth - totalWidth;

            // Columns only grow until they reach their preferred width.
            while (remain > 0) {
              // The remaining width is shared evenly, at least 1 pixel per column. With 10 pixels
              // left and 3 columns, each pass offers 3 pixels to each column in turn.
              int delta = remain / columns.size();
              if (delta == 0)
                delta = 1;

              int prevRemain = remain;
              for (CellGroup column : columns) {
                int diff = column.grow(delta);
                totalWidth += diff;
                remain -= diff;

                if (remain <= 0)
                  break;
              }

              // Full pass without any adjustments, break or we'll just keep coming back here.
              if (prevRemain == remain)
                break;
            }

            if (totalWidth < targetWidth) {
              // The columns are at their preferred widths; check the colspanned cells again.
              totalWidth = autofit.applyMinimumWidths(columns, totalWidth);

              if (totalWidth < targetWidth) {
                // The columns sharing the largest width get the remaining width.
                int maxColWidth = 0;
                List<CellGroup> maxCols = new ArrayList<CellGroup>();
                for (CellGroup colGroup : columns) {
                  CellGroup column = colGroup;
                  if (column.width > maxColWidth) {
                    maxColWidth = column.width;
                    maxCols.clear();
                    maxCols.add(column);
                  } else if (column.width == maxColWidth) {
                    maxCols.add(column);
                  }
                }
                // Integer division leaves a remainder. With 7 pixels and 2 widest columns, each
                // gets 3 and 1 pixel is handed out below.
                int growth = (targetWidth - totalWidth) / maxCols.size();
                for (CellGroup column : maxCols) {
                  column.addWidth(growth);
                  totalWidth += growth;
                }

                // Hand out the pixels left over from the division one at a time.
                if (totalWidth < targetWidth) {
                  int excess = targetWidth - totalWidth;
                  for (int i = 0; i < excess; i++) {
                    // The index is taken modulo columns.size(), not maxCols.size(). This is only
                    // in range while the excess is less than maxCols.size(), which the remainder
                    // of the division ensures.
                    CellGroup column = maxCols.get(i % columns.size());
                    column.addWidth(1);
                  }
                  totalWidth = targetWidth;
                }
              }
            }

                // Everything is done, time to adjust colspanned cells.
                Set<Element> done = new HashSet<Element>();
                int column = 0;
                for (CellGroup colGroup : columns) {
                  for (Iterator<Element> cellIt = colGroup.getCells(); cellIt.hasNext();) {
                    Element cell = cellIt.next();
                    if (!done.contains(cell)) {
                      int span = TableUtils.getSpanValue(cell, HTML.Attribute.COLSPAN);
                      if (span > 1) {
                        done.add(cell);
                        // Spanning cells take the sum of their columns' final widths, since
                        // computeWidths ignored them when measuring.
                        autofit.setCellWidth(cell, sumSpan(columns, column, span));
                      }
                    }
                  }
                  column++;
                }
          }

          // The table gets the summed column width, which can exceed targetWidth when the minimum
          // widths are larger.
          autofit.setCellWidth(autofit.table, totalWidth);
          break;
        }
        case 1: {
          // All cells have percentage widths, so recompute them from the preferred widths.
          autofit.applyPercentWidths();
          break;
        }
        default: {
          // Remove the cell widths.
          autofit.clearWidths();
          break;
        }
      }
    } finally {
      // The transaction is always ended, even when autofit throws, so begin and end stay paired.
      modifier.endElementPropertiesTransaction();
    }
  }

  private final Element table;
  private final View rootView;
  private final EditorKit editorKit;
  private final DocumentModifier modifier;

  private TableAutofit(Element table, EditorKit editorKit, EditLivePane editor, DocumentModifier modifier) {
    this.table = table;
    this.editorKit = editorKit;
    this.modifier = modifier;

    View base = editor.getUI().getRootView(editor);
    this.rootView = base;
  }

  private List<Element> getCellElements() {
    List<Element> cells = new ArrayList<Element>();
    Element firstRow = ElementUtils.findChildByTag(HTML.Tag.TR, table);
    Element lastRow = ElementUtils.findLastChildByTag(HTML.Tag.TR, table);
    // This throws NullPointerException if the table has no TR child. It collects cells from the
    // first cell of the first row to the last cell of the last row.
    TableUtils.replaceRowCells(cells, firstRow.getElement(0), lastRow.getElement(lastRow.getElementCount() - 1));
    return cells;
  }

  private static String getSpecifiedWidth(Element element) {
    String valueString;

    AttributeSet attribs = element.getAttributes();
    if (attribs.isDefined(CSS.Attribute.WIDTH)) {
      valueString = (String) attribs.getAttribute(CSS.Attribute.WIDTH);
    } else if (attribs.isDefined(HTML.Attribute.WIDTH)) {
      valueString = (String) attribs.getAttribute(HTML.Attribute.WIDTH);
    } else {
      return null;
    }
    // The "px" suffix is stripped so that parseWidthValue receives a bare number. CSS width takes
    // precedence over the HTML attribute.
    return TextUtils.stripSuffix(valueString, "px");
  }

  // Removes the width from every cell.
  private void clearWidths() {
    Iterator<Element> it = getCellElements().iterator();
    AttributeSetImpl emptyAttributes = new AttributeSetImpl();
    while (it.hasNext()) {
      Element element = it.next();
      modifier.setElementAttributes(element, emptyAttributes, WIDTH_ATTRIBUTES);
    }
  }

  private void applyPercentWidths() {
    List<CellGroup> columns = buildColumnGroups();
    float totalSize = 0;
    for (CellGroup column : columns) {
      totalSize += column.preferredWidth;
    }

    int remain = 100;
    for (CellGroup column : columns) {
      // The values are floored, so the total can fall short of 100. For preferred widths 1, 1 and
      // 1, each column gets 33 and the 1 left over goes to the first column. A total preferred
      // width of 0 yields NaN, which is cast to 0.
      int percentWidth = (int) Math.floor(column.preferredWidth / totalSize * 100);
      remain -= percentWidth;
      column.setPercentWidth(percentWidth);
    }

    for (int i = 0; i < remain; i++) {
      CellGroup column = columns.get(i % columns.size());
      // The column's width field holds the last percentage set, so this adds 1 to it.
      column.setPercentWidth(column.width + 1);
    }

    Set<Element> done = new HashSet<Element>();
    int column = 0;
    for (CellGroup colGroup : columns) {
      for (Iterator<Element> cellIt = colGroup.getCells(); cellIt.hasNext();) {
        Element cell = cellIt.next();
        if (!done.contains(cell)) {
          int span = TableUtils.getSpanValue(cell, HTML.Attribute.COLSPAN);
          if (span > 1) {
            done.add(cell);
            int sum = sumSpan(columns, column, span);
            setCellWidthValue(cell, sum + "%");
          }
        }
      }
      column++;
    }
  }

  private int applyMinimumWidths(List<CellGroup> columns, int totalWidth) {
    // Check for spanned column. Ugh.
    Set<Element> done = new HashSet<Element>();
    int column = 0;
    for (CellGroup colGroup : columns) {
      for (Iterator<Element> cellIt = colGroup.getCells(); cellIt.hasNext();) {
        Element cell = cellIt.next();
        if (!done.contains(cell)) {
          int span = TableUtils.getSpanValue(cell, HTML.Attribute.COLSPAN);
          if (span > 1) {
            done.add(cell);
            int size = sumSpan(columns, column, span);
            // The shortfall between the spanning cell's minimum and its columns' combined width is
            // shared across the spanned columns, at least 1 pixel each per pass.
            int diff = measureCell(cell).minimum - size;
            while (diff > 0) {
              int delta = diff / span;
              if (delta == 0) {
                delta = 1;
              }

              int motion = diff;
              for (int i = 0; i < span; i++) {
                // This assumes column + span is no larger than the number of columns; otherwise it
                // throws IndexOutOfBoundsException.
                CellGroup affected = columns.get(i + column);
                affected.addWidth(delta);
                size += delta;
                totalWidth += delta;

                diff -= delta;
                if (diff <= 0) {
                  break;
                }
              }

              // Full pass without any adjustments, break or we'll just keep coming back here.
              if (motion == diff)
                break;
            }
            setCellWidth(cell, size);
          }
        }
      }
      column++;
    }
    return totalWidth;
  }

  private static int sumSpan(List<CellGroup> columns, int column, int span) {
    int sum = 0;
    for (int i = 0; i < span; i++) {
      CellGroup affected = columns.get(i + column);
      sum += affected.width;
    }
    return sum;
  }

  private void setCellWidth(Element cell, int width) {
    setCellWidthValue(cell, Integer.toString(width));
  }

  private void setCellWidthValue(Element cell, String widthValue) {
    MutableAttributeSet attributes = new AttributeSetImpl();
    attributes.addAttribute(CSS.Attribute.WIDTH, widthValue.endsWith("%") ? widthValue : widthValue + "px");
    modifier.setElementAttributes(cell, attributes, WIDTH_ATTRIBUTES);
  }

  private List<CellGroup> buildColumnGroups() {
    LorvoriaTableModel tModel = new ElementTable(table);
    // Column groups are built in display-column order, and the column index used with sumSpan
    // relies on this order.
    List<CellGroup> columns = new ArrayList<CellGroup>(tModel.getDisplayColumns());
    for (int col = 0; col < tModel.getDisplayColumns(); col++) {
      List<Element> cellEls = new ArrayList<Element>(tModel.getDisplayRows());
      for (int row = 0; row < tModel.getDisplayRows(); row++) {
        Element cellEl = tModel.getElement(row, col);
        // A cell spanning several rows appears once per column group.
        if (!cellEls.contains(cellEl)) {
          cellEls.add(cellEl);
        }
      }
      columns.add(new CellGroup(cellEls));
    }
    return columns;
  }

  private SizeRequirements measureCell(Element cellEl) {
    // The view needs a parent before it can be measured.
    View boxView = editorKit.getViewFactory().create(cellEl);
    // The view must have a parent before its spans can be measured.
    boxView.setParent(rootView);

    SizeRequirements req = new SizeRequirements();

    for (int i = 0; i < boxView.getViewCount(); i++) {
      View view = boxView.getView(i);
      float min = view.getMinimumSpan(View.X_AXIS);
      float max = view.getMaximumSpan(View.X_AXIS);
      float pref = view.getPreferredSpan(View.X_AXIS);
    int padding = 0;
    AttributeSet elementAttributes = cellEl.getAttributes();
    if (table.getAttributes().isDefined(HTML.Attribute.CELLPADDING)) {
      String padString = table.getAttributes().getAttribute(HTML.Attribute.CELLPADDING).toString();
      int padVal = parseWidthValue(padString);
      // Cell padding applies to both sides.
      padding += padVal << 1;
    }
    if (elementAttributes.isDefined(CSS.Attribute.MARGIN_LEFT)) {
      String padString = TextUtils.stripSuffix(elementAttributes.getAttribute(CSS.Attribute.MARGIN_LEFT).toString(), "px");
      int padVal = parseWidthValue(padString);
      padding += padVal;
    }
    if (elementAttributes.isDefined(CSS.Attribute.MARGIN_RIGHT)) {
      String padString = TextUtils.stripSuffix(elementAttributes.getAttribute(CSS.Attribute.MARGIN_RIGHT).toString(), "px");
      int padVal = parseWidthValue(padString);
      padding += padVal;
    }
    if (elementAttributes.isDefined(CSS.Attribute.PADDING_LEFT)) {
      String padString = TextUtils.stripSuffix(elementAttributes.getAttribute(CSS.Attribute.PADDING_LEFT).toString(), "px");
      int padVal = parseWidthValue(padString);
      padding += padVal;
    }
    if (elementAttributes.isDefined(CSS.Attribute.PADDING_RIGHT)) {
      String padString = TextUtils.stripSuffix(elementAttributes.getAttribute(CSS.Attribute.PADDING_RIGHT).toString(), "px");
      int padVal = parseWidthValue(padString);
      padding += padVal;
    }
    min += padding;
      max += padding;
      pref += padding;

      if (min > req.minimum) {
        req.minimum = Math.round(min);
      }
      if (max > req.maximum) {
        req.maximum = Math.round(max);
      }
      if (pref > req.preferred) {
        req.preferred = Math.round(pref);
      }
    }
    return req;
  }

  private static int parseWidthValue(String valueString) {
    try {
      float value = Float.parseFloat(valueString);
      // Fractional widths are rounded. An unparseable value is logged and counts as 0.
      return Math.round(value);
    } catch (NumberFormatException nfe) {
      log.error("Invalid width value", nfe);
    }
    return 0;
  }

  final class CellGroup {
    private final List<Element> cells;
    public int width = -1;
    public int minWidth;
    private int maxWidth;
    public int preferredWidth;

    public CellGroup(List<Element> cells) {
      this.cells = cells;
      computeWidths();
    }

    private void computeWidths() {
      SizeRequirements size = new SizeRequirements();
      for (Element cell : cells) {
        // We completely ignore any colspanned cells when performing measurements,
        // because we later determine the width of those as a multiple of the real cells below them.
        int span = TableUtils.getSpanValue(cell, HTML.Attribute.COLSPAN);
        if (span > 1) {
          // Remove the width attribute from spanning cells.
          modifier.setElementAttributes(cell, new AttributeSetImpl(), WIDTH_ATTRIBUTES);
          continue;
        }

        SizeRequirements cellMeasure = measureCell(cell);
        if (cellMeasure.minimum > size.minimum) {
          size.minimum = Math.round(cellMeasure.minimum);
        }
        if (cellMeasure.maximum > size.maximum) {
          size.maximum = Math.round(cellMeasure.maximum);
        }
        if (cellMeasure.preferred > size.preferred) {
          size.preferred = Math.round(cellMeasure.preferred);
        }
      }

      this.minWidth = size.minimum;
      this.maxWidth = size.maximum;
      this.preferredWidth = size.preferred;
    }

    public final Iterator<Element> getCells() {
      return cells.iterator();
    }

    public final void applyMinimum() {
      setCellsWidth(minWidth);
    }

    private void setCellsWidth(int width) {
      for (Element cell : cells) {
        int span = TableUtils.getSpanValue(cell, HTML.Attribute.COLSPAN);
        if (span <= 1) {
          setCellWidth(cell, width);
        }
      }

      this.width = width;
    }

    public final void setPercentWidth(int intValue) {
      for (Element cell : cells) {
        int span = TableUtils.getSpanValue(cell, HTML.Attribute.COLSPAN);
        if (span <= 1) {
          setCellWidthValue(cell, intValue + "%");
        }
      }

      this.width = intValue;
    }

    public final int grow(int delta) {
      // The width of -1 marks a column that has not yet received its first width.
      if (this.width == -1) {
        throw new IllegalStateException("Must set cell minimum widths before increasing size");
      }

      if (width > preferredWidth) {
        // We don't grow beyond the preferred width, even to use up the remainder of the
        // intended table width.
        return 0;
      } else if (width + delta >= preferredWidth) {
        // If we are going to hit or pass the preferred width, we only grow to the preferred
        // width and return the amount actually grown.
        int overshoot = (width + delta) - preferredWidth;
        this.setCellsWidth(preferredWidth);
        // This returns only the growth actually applied. With width 40, delta 10 and preferred 45,
        // the column grows by 5.
        return Math.max(delta - overshoot, 0);
      } else {
        int newWidth = width + delta;
        setCellsWidth(newWidth);
        return Math.max(delta, 0);
      }
    }

    public final void addWidth(int extra) {
      if (this.width == -1) {
        throw new IllegalStateException("Must set cell minimum widths before increasing size");
      }
      setCellsWidth(width + extra);
    }

    @Override
    public final String toString() {
      return cells.size() + " cells, size [" + minWidth + ',' + preferredWidth + ',' + maxWidth + "], currently " + width;
    }
  }
}
