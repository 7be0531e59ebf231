/*
 * Rewrites pixel cell widths as percentages in tables whose own width is a percentage.
 * adjustTableWidths walks every element under the fragment and picks each table with a percent CSS
 * width or an HTML width ending in "%". Each direct TR child that has a cell without a CSS percent
 * width goes to the row pass. The row pass subtracts the cells' existing percentages from 1,
 * spreads the summed pixel widths over that remaining fraction, and writes each pixel cell's share
 * as a CSS width. Cells already in percent, or with no width, are left unchanged.
 */
package app.editor;

import com.lorvoria.editlive.java2.editor.EditorDocument;

import java.util.ArrayList;

import javax.swing.text.Element;
import javax.swing.text.ElementIterator;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.html.CSS;
import javax.swing.text.html.HTML;

/**
 * Converts the cell widths of tables sized in percent into percentages of
 * the row.
 */
public final class TableWidthAdjuster {

    // first loop through all tables, and fix them

    public static void adjustTableWidths(final Element fragment,
            final EditorDocument editorDocument)
    {
        // ElementIterator walks depth first, so tables nested inside cells are visited and
        // adjusted as well.
        for (final ElementIterator it = new ElementIterator(fragment); it
                .next() != null;)
        {
            final Element element = it.current();

            // tableHeightUnspecified returns true when the table's width, not its height, is a
            // percentage.
            if ((com.lorvoria.editlive.common.ElementUtils.getTag(element) == HTML.Tag.TABLE)
                    && tableHeightUnspecified(element))
                TableWidthAdjuster.applyAdjustTableWidths(element,
                        editorDocument); // table{{...}}
        }
    }

    private static void applyAdjustTableWidths(final Element element,
            final EditorDocument editorDocument)
    {
        final int size = element.getElementCount();

        for (int i = 0; i < size; ++i) {
            final Element row = element.getElement(i);

            if ((com.lorvoria.editlive.common.ElementUtils.getTag(row) == HTML.Tag.TR)
                    && hasUnsizedCell(row))
                TableWidthAdjuster.applyAdjustTablerowWidths(row,
                        editorDocument); // table{tr{...}}
        }
    }

    /**
     * Returns true as soon as one cell lacks a parseable CSS percent width. A cell sized only by
     * an HTML width="30%" still counts, because the HTML width is not consulted here.
     */
    private static boolean hasUnsizedCell(final Element tr) {
        for (int i = 0; i < tr.getElementCount(); ++i) {
            final CssLengthValue cssWidth = CssLengthValue
                    .parse(getCssWidthAttribute(tr.getElement(i)));

            final boolean isUnsized = (cssWidth == null) || !cssWidth.isPercent();

            if (isUnsized)
                return true;
        }
        return false;
    }

    /**
     * A percent CSS width qualifies first. Otherwise only an HTML width string ending in "%"
     * qualifies; a width without "%", or a non-string value, does not.
     */
    private static boolean tableHeightUnspecified(final Element element) {
        final CssLengthValue cssWidth = CssLengthValue
                .parse(getCssWidthAttribute(element));

        final boolean tableSized = (cssWidth != null) && cssWidth.isPercent();

        if (tableSized)
            return true;

        final Object htmlWidth = getHtmlWidthAttribute(element);
        final boolean htmlSized = (htmlWidth instanceof String)
                && ((String) htmlWidth).endsWith("%");

        return htmlSized;
    }

    private static void applyAdjustTablerowWidths(final Element tr,
            final EditorDocument editorDocument)
    {
        final int cellCount = tr.getElementCount();
        // For example, cells of 25% (CSS), 150px and 300px give a remaining fraction of 0.75 and a
        // pixel sum of 450. That makes 450 / 0.75 = 600 pixels for the whole row, so 150px becomes
        // 25% and 300px becomes 50%.
        final double percentDetermined = TableWidthAdjuster
                .getRemainingWidthFraction(tr);
        final double remainingTotalPixels = TableWidthAdjuster
                .sumCellWidths(cellCount, tr) / percentDetermined;
        final ArrayList<Object> attributes = new ArrayList<Object>();

        attributes.add(CSS.Attribute.WIDTH);
        attributes.add(HTML.Attribute.WIDTH);

        TableWidthAdjuster.applyPercentWidths(tr, editorDocument, cellCount,
                remainingTotalPixels, attributes);
    }

    private static void applyPercentWidths(final Element tr,
            final EditorDocument editorDocument, final int cellCount,
            final double remainingTotalPixels,
            final ArrayList<Object> attributes)
    {
        for (int i = 0; i < cellCount; ++i) {
            final Element element = tr.getElement(i);
            final float width = TableWidthAdjuster.getCellWidth(element);

            if (width > 0) {
                // Rounded to the nearest whole percent. Both width keys are passed alongside the
                // new CSS value.
                final int percent = (int) Math.round(100f * width
                        / remainingTotalPixels);
                final MutableAttributeSet attr = AttributeCopier
                        .createDefault();

                attr.addAttribute(CSS.Attribute.WIDTH, percent + "%");
                editorDocument.setElementAttributes(element, attr, attributes);
            }
        }
    }

    private static double sumCellWidths(final int cellCount,
            final Element tr)
    {
        double totalPixelsDetermined = 0;

        for (int i = 0; i < cellCount; ++i)
            totalPixelsDetermined += TableWidthAdjuster.getCellWidth(tr
                    .getElement(i));

        return totalPixelsDetermined;
    }

    /**
     * A CSS width takes precedence over the HTML one. Percent widths and HTML strings ending in
     * "%" count as 0, and an HTML number goes through parseFloatOrZero. A CSS value is taken as
     * is, whatever its unit.
     */
    private static float getCellWidth(final Element element) {
        final CssLengthValue css = CssLengthValue
                .parse(getCssWidthAttribute(element));
        float width;

        if (css == null) {
            final Object htmlWidth = getHtmlWidthAttribute(element);

            width = ((htmlWidth == null) || !(htmlWidth instanceof String)
                    || ((String) htmlWidth).endsWith("%"))
                            ? 0
                            : NumberParser.parseFloatOrZero((String) htmlWidth);
        }
        else
            width = css.isPercent() ? 0 : css.getValue();
        return width;
    }

    /**
     * Starts at 1 and subtracts each cell's percentage: an HTML "30%" takes away 0.3, and a CSS
     * percent takes away whatever resolve(1) returns. An HTML value such as "x%" makes
     * Float.parseFloat throw NumberFormatException.
     */
    private static float getRemainingWidthFraction(final Element tr) {
        final int cellCount = tr.getElementCount();
        float percentDetermined = 1;

        for (int i = 0; i < cellCount; ++i) {
            final Element element = tr.getElement(i);
            final CssLengthValue css = CssLengthValue
                    .parse(getCssWidthAttribute(element));

            if (css == null) {
                final Object htmlWidth = getHtmlWidthAttribute(element);

                if ((htmlWidth != null) && (htmlWidth instanceof String)
                        && ((String) htmlWidth).endsWith("%"))
                {
                    final String width = (String) htmlWidth;

                    percentDetermined -= Float.parseFloat(width.substring(0,
                            width.length() - 1)) / 100f;
                }
            }
            else if (css.isPercent())
                percentDetermined -= css.resolve(1);
        }
        return percentDetermined;
    }

    private static Object getHtmlWidthAttribute(final Element element) {
        return element.getAttributes().getAttribute(HTML.Attribute.WIDTH);
    }

    private static Object getCssWidthAttribute(final Element element) {
        return element.getAttributes().getAttribute(CSS.Attribute.WIDTH);
    }
}
