package app.editor;

import java.awt.Color;

import javax.swing.text.AttributeSet;
import javax.swing.text.Element;
import javax.swing.text.View;
import javax.swing.text.html.CSS;
import javax.swing.text.html.HTML;

import com.lorvoria.editlive.common.ElementUtils;
import com.lorvoria.editlive.common.EditorController;

/**
 * A helper class used to load and create border attributes of an element.
 */
public final class TableBorderHelper extends InsideMarginsBorderPainter {

    /**
     * Shared by every instance; used for guide borders and for sides without a visible border.
     */
    private static Color defaultBorderColor = Color.gray;
    private final EditorController editorController;
    /**
     * The frame border as loaded by the base class.
     */
    private BorderSpec tableBorder;
    /**
     * The border created for the left side of the element to display.
     */
    private BorderSpec leftBorder;
    /**
     * The border created for the top side of the element to display.
     */
    private BorderSpec topBorder;
    /**
     * The border created for the right side of the element to display.
     */
    private BorderSpec rightBorder;
    /**
     * The border created for the bottom side of the element to display.
     */
    private BorderSpec bottomBorder;
    /**
     * Element type: 0 - table, 1 - row, 2 - cell
     */
    private int elementKind = -1;

    /**
     * Constructor.
     *
     * @param element the element to display
     * @param view    the view of the element
     */
    public TableBorderHelper(EditorController editorController, Element element, View view) {
        super(element, view);
        this.editorController = editorController;
    }

    @Override
    public final void loadBorderAttributes() {
        // Tags other than table, row or cell leave elementKind at -1, so no per-kind default below
        // applies.
        HTML.Tag tag = (HTML.Tag) element.getAttributes().getAttribute(AttributeSet.NameAttribute);
        if (tag == HTML.Tag.TABLE) {
            elementKind = 0;
        } else if (tag == HTML.Tag.TR) {
            elementKind = 1;
        } else if (ElementUtils.isCellTag(tag)) {
            elementKind = 2;
        }

        // The check looks at the cell's grandparent view. String.valueOf turns a missing attribute
        // into "null", which never matches "none".
        boolean columnGroup = false;
        if (elementKind == 2) {
            View cellParent = view.getParent();
            View rowParent = cellParent != null ? cellParent.getParent() : null;
            if (rowParent != null) {
                AttributeSet parentAttributes = rowParent.getAttributes();
                String parentBorder = String.valueOf(parentAttributes.getAttribute(CSS.Attribute.BORDER));
                String parentBorderStyle = String.valueOf(parentAttributes.getAttribute(CSS.Attribute.BORDER_STYLE));
                if ("none".equalsIgnoreCase(parentBorderStyle) || "none".equalsIgnoreCase(parentBorder)) {
                    columnGroup = true;
                }
            }
        }
        // Cells whose enclosing table has a border of none get a border width of 0.
        if (columnGroup) {
            // Set before the base class loads the border attributes.
            combined = combined.withWidth(0);
        }

        super.loadBorderAttributes();
        // A snapshot taken before the adjustments below. hasAnyBorder and isBorderless judge these
        // loaded values, not widths forced later for display.
        tableBorder = combined;
        topBorder = top;
        leftBorder = left;
        rightBorder = right;
        bottomBorder = bottom;

        // This applies only when no width was loaded (-1) but a CSS border attribute is present.
        final boolean theFrameBorderShouldBeOn = combined.getWidth() == -1 && attributes.getAttribute(CSS.Attribute.BORDER) != null;

        if (theFrameBorderShouldBeOn) {
            combined = combined.withWidth(1);

            // Use the border attribute as the width if it is a number.
            try {
                // Integer.parseInt throws NumberFormatException on a missing or non-numeric value,
                // which keeps the width of 1.
                combined = combined.withWidth(Integer.parseInt((String) attributes.getAttribute(HTML.Attribute.BORDER)));
            } catch (NumberFormatException nfe) {
                // Keep the width of 1
            }

            // For cells, clear the margins and use the cell spacing as the border width.
            if (elementKind == 2) {
                setMargin(Allocation.EMPTY);
                int tableBorderWidth = 0;
                Object tableBorder = attributes.getAttribute(HTML.Attribute.BORDER);
                if (tableBorder != null) {
                    try {
                        tableBorderWidth = Integer.parseInt((String) tableBorder);
                    } catch (NumberFormatException e) {
                    }
                }
                Object cellspacing = attributes.getAttribute(HTML.Attribute.CELLSPACING);
                if (cellspacing != null) {
                    try {
                        int spacingWidth = Integer.parseInt((String) cellspacing);
                        // Cell spacing replaces the width when it is positive, or when the table
                        // border is 0. For example, spacing 0 with border 2 keeps the current
                        // width, while spacing 0 with border 0 gives width 0.
                        if (spacingWidth > 0 || tableBorderWidth == 0) {
                            combined = combined.withWidth(spacingWidth);
                        }
                    } catch (NumberFormatException e) {
                    }
                }
            }
        }

        if (hasAnyBorder()) {
            // The defaults apply only when neither the frame nor any side has a style, and no
            // guides are drawn.
            if (combined.getStyle() == -1 && top.getStyle() == -1 && left.getStyle() == -1 &&
                    right.getStyle() == -1 && bottom.getStyle() == -1) {
                if (!shouldDrawBorders()) {
                    switch (elementKind) {
                        case 0:
                            // Tables get style 9 on every side, with the frame taking the left border's width.
                            combined = combined.withStyle(9);
                            // The frame takes the width of the left side.
                            combined = combined.withWidth(left.getWidth());
                            left = left.withStyle(9);
                            top = top.withStyle(9);
                            right = right.withStyle(9);
                            bottom = bottom.withStyle(9);
                            break;
                        case 1:
                            combined = combined.withStyle(6);
                            break;
                        case 2:
                            combined = combined.withStyle(9);
                            // Give the border a width so that it is drawn.
                            if (combined.getWidth() <= 0) {
                                combined = combined.withWidth(1);
                            }
                            break;
                    }
                }
            }
            // Set a gray border color when there is no border color.
            if (combined.getColor() == null) {
                // The frame color must be set first, because withDefaultBrighterColor derives the
                // side colors from it.
                combined = combined.withNonNullColor(Color.GRAY);
                left = withDefaultBrighterColor(left);
                bottom = withDefaultBrighterColor(bottom);
                top = withDefaultBrighterColor(top);
                right = withDefaultBrighterColor(right);
            }
        }

        // Guides need a visible frame, so width, color and style get defaults when unset.
        if (shouldDrawBorders()) {
            if (combined.getWidth() <= 0) {
                combined = combined.withWidth(1);
            }
            if (combined.getColor() == null) {
                combined = combined.withNonNullColor(defaultBorderColor);
            }
            if (combined.getStyle() <= 0) {
                combined = combined.withStyle(3);
            }
            // Use the default border color for sides without a visible border.
            right = withDefaultColorIfNoBorder(right);
            bottom = withDefaultColorIfNoBorder(bottom);
            left = withDefaultColorIfNoBorder(left);
            top = withDefaultColorIfNoBorder(top);
        }
    }

    /**
     * Should we draw the borders to show the layout of a table, row or cell that has no border. We do only if
     * <li/> this element has no border,
     * <li/> the editor controller's option for it is enabled,
     * <li/> and, for a table, its borders do not collapse.
     *
     * @return if we should draw the borders
     */
    private boolean shouldDrawBorders() {
        // Without an editor controller no guides are drawn.
        return !hasAnyBorder() && (editorController != null && editorController.optionsHolder.isTableGuidesEnabled() && !(elementKind == 0 && "collapse".equals(getLoadedAttributes().getAttribute(CssAttributes.borderCollapse))));
    }

    /**
     * Returns if the element has a border and this is considered to be enabled.
     * Rows and cells without a border width of their own that are not borderless use the borders of the enclosing table.
     *
     * @return if the element has an border enabled
     */
    private boolean hasAnyBorder() {
        // A row or cell with its own border width counts as bordered, and a borderless one stops
        // the search; otherwise the enclosing table decides.
        TableBorderHelper borderHelper;
        if (elementKind == 0) {
            borderHelper = this;
        } else {
            if (hasBorderWidth(this)) {
                return true;
            }
            if (isBorderless()) {
                return false;
            }

            // If the element is a table row or a table cell, find the closest parent table with border settings.
            View parentTable;

            // Walks up the view parents to the nearest TableView; the result is null when there is
            // none.
            for (parentTable = view; !(parentTable instanceof TableView) && parentTable != null; parentTable = parentTable.getParent())
                ;

            if (parentTable == null) {
                return false;
            }
            // Load the settings of the parent table.
            borderHelper = (TableBorderHelper) ((TableView) parentTable).getBorderHelper();
            // The table's borders are loaded on demand. This does not loop, because a table's
            // hasAnyBorder only reads its own snapshot, which is set before any check.
            if (borderHelper.tableBorder == null || borderHelper.topBorder == null || borderHelper.rightBorder == null ||
                    borderHelper.bottomBorder == null || borderHelper.leftBorder == null) {
                borderHelper.loadBorderAttributes();
            }
        }
        return hasBorderWidth(borderHelper);
    }

    /**
     * Does the element have border width.
     * This returns true only if any of the frame, top, left, right or bottom borders has a width larger than 0.
     *
     * @param borderHelper the border helper
     * @return if the element has a size larger than 0 for any of its borders
     */
    private static boolean hasBorderWidth(TableBorderHelper borderHelper) {

        // All five snapshot fields must be set, that is, loadBorderAttributes must already have
        // run on this helper.
        return borderHelper.tableBorder.getWidth() > 0 || borderHelper.leftBorder.getWidth() > 0 ||
                borderHelper.rightBorder.getWidth() > 0 || borderHelper.topBorder.getWidth() > 0 || borderHelper.bottomBorder.getWidth() > 0;
    }

    /**
     * Determines if this element is in borderless mode, i.e. that its frame border width is 0, all four side
     * widths are 0, or its border attribute is 0.
     *
     * @return if this table has an invisible border
     */
    private boolean isBorderless() {
        if (tableBorder.getWidth() == 0) {
            return true;
        } else if (topBorder.getWidth() == 0 && leftBorder.getWidth() == 0 &&
                rightBorder.getWidth() == 0 && bottomBorder.getWidth() == 0) {
            return true;
        } else {
            Object tableBorder = element.getAttributes().getAttribute(HTML.Attribute.BORDER);
            if (tableBorder == null) {
                return false;
            } else {
                try {
                    // A non-numeric border such as "yes" does not make the element borderless.
                    return Integer.parseInt(tableBorder.toString()) == 0;
                } catch (NumberFormatException e) {
                    return false;
                }
            }
        }
    }

    /**
     * Returns the given border spec if it has a width greater than 0 and a style other than 0, otherwise the
     * spec with the default border color.
     *
     * @param spec the border spec
     * @return the border spec to use
     */
    private static BorderSpec withDefaultColorIfNoBorder(BorderSpec spec) {
        // Sides with no width or with style 0 get the default border color.
        if (spec.getWidth() <= 0 || spec.getStyle() == 0) {
            return spec.withColor(defaultBorderColor);
        }
        return spec;
    }

    /**
     * For a table side without a color, returns the spec with a color brighter than the frame border color;
     * otherwise returns the spec unchanged.
     *
     * @param spec the border spec
     * @return the border spec to use
     */
    private BorderSpec withDefaultBrighterColor(BorderSpec spec) {
        if (spec.getColor() == null && elementKind == 0) {
            // Relies on the frame color being non-null, which the caller ensures by setting it
            // first.
            return spec.withNonNullColor(combined.getColor().brighter());
        }
        return spec;
    }

}
