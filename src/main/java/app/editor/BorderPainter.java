/*
 * Reads a text view's CSS border widths, styles and colors into four edge specs, then paints each
 * edge as lines around the view's bounds with Java 2D. loadBorderAttributes must run first: it
 * calls reset, parses every edge property, stores padding and margin, and ends with
 * updateGridLines, which can substitute one-pixel gray edges when no border is set and the
 * document asks for grid lines. paint turns the bounds into four edge lines and hands each to
 * drawBorderSide, which switches on the integer style codes produced by
 * CssValues.parseBorderStyle. Subclasses can change the painted area by overriding getShapeBounds.
 */
package app.editor;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.common.ElementUtils;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.Stroke;

import javax.swing.text.AttributeSet;
import javax.swing.text.Document;
import javax.swing.text.Element;
import javax.swing.text.View;
import javax.swing.text.html.CSS;
import javax.swing.text.html.HTML;

public class BorderPainter extends BorderAttributes {

    /**
     * Tells drawBorderSide which edge it is painting, so double, outset, inset, groove and ridge
     * lines can be offset or shaded toward the correct side.
     */
    enum Side {
        TOP, LEFT, BOTTOM, RIGHT
    }

    /**
     * Receives only debug messages for attribute values that failed to parse.
     */
    private static final Log LOG = LogFactory.getLog(BorderPainter.class);
    /**
     * Source of the padding direction, and of the SPAN attribute and siblings that decide whether
     * the side edges are drawn.
     */
    protected final Element element;
    /**
     * Supplies the attributes that are parsed, and its type decides whether grid lines apply.
     */
    protected final View view;
    /**
     * The set captured by the most recent loadBorderAttributes call; null until then.
     */
    protected AttributeSet attributes;
    /**
     * True while the edge widths were set by updateGridLines rather than read from CSS, so a later
     * call knows it may clear them.
     */
    private boolean gridLinesShown;

    /**
     * Stores references only; no attributes are read until loadBorderAttributes is called.
     */
    public BorderPainter(Element element, View view) {
        this.element = element;
        this.view = view;
    }

    /**
     * Each of the twelve edge properties is parsed in its own try block, so a bad value on one
     * edge still lets the others load; a failing property leaves that edge as it was after
     * reset(). Widths are read first, then styles, then colors.
     */
    public void loadBorderAttributes() {
        reset();
        AttributeSet attrs = view.getAttributes();
        attributes = attrs;
        try {
            left = left.withWidth(CssValues.parseBorderWidth(attrs.getAttribute(CSS.Attribute.BORDER_LEFT_WIDTH)));
        } catch (Exception ex) {
            LOG.debug("An exception occurred while parsing the left width attribute.", ex);
        }
        try {
            right = right.withWidth(CssValues.parseBorderWidth(attrs.getAttribute(CSS.Attribute.BORDER_RIGHT_WIDTH)));
        } catch (Exception ex) {
            LOG.debug("An exception occurred while parsing the right width attribute.", ex);
        }
        try {
            top = top.withWidth(CssValues.parseBorderWidth(attrs.getAttribute(CSS.Attribute.BORDER_TOP_WIDTH)));
        } catch (Exception ex) {
            LOG.debug("An exception occurred while parsing the top width attribute.", ex);
        }
        try {
            bottom = bottom.withWidth(CssValues.parseBorderWidth(attrs.getAttribute(CSS.Attribute.BORDER_BOTTOM_WIDTH)));
        } catch (Exception ex) {
            LOG.debug("An exception occurred while parsing the bottom width attribute.", ex);
        }
        try {
            left = left.withStyle(CssValues.parseBorderStyle(attrs.getAttribute(CssAttributes.borderLeftStyle)));
        } catch (Exception ex) {
            LOG.debug("An exception occurred while parsing the border left style attribute.", ex);
        }
        try {
            right = right.withStyle(CssValues.parseBorderStyle(attrs.getAttribute(CssAttributes.borderRightStyle)));
        } catch (Exception ex) {
            LOG.debug("An exception occurred while parsing the border right style attribute.", ex);
        }
        try {
            top = top.withStyle(CssValues.parseBorderStyle(attrs.getAttribute(CssAttributes.borderTopStyle)));
        } catch (Exception ex) {
            LOG.debug("An exception occurred while parsing the border top style attribute.", ex);
        }
        try {
            bottom = bottom.withStyle(CssValues.parseBorderStyle(attrs.getAttribute(CssAttributes.borderBottomStyle)));
        } catch (Exception ex) {
            LOG.debug("An exception occurred while parsing the border bottom style attribute.", ex);
        }
        try {
            left = left.withNonNullColor(CssColorParser.toColor(attrs.getAttribute(CssAttributes.borderLeftColor)));
        } catch (Exception ex) {
            LOG.debug("An exception occurred while parsing the border left color attribute.", ex);
        }
        try {
            right = right.withNonNullColor(CssColorParser.toColor(attrs.getAttribute(CssAttributes.borderRightColor)));
        } catch (Exception ex) {
            LOG.debug("An exception occurred while parsing the border right color attribute.", ex);
        }
        try {
            top = top.withNonNullColor(CssColorParser.toColor(attrs.getAttribute(CssAttributes.borderTopColor)));
        } catch (Exception ex) {
            LOG.debug("An exception occurred while parsing the border top color attribute.", ex);
        }
        try {
            bottom = bottom.withNonNullColor(CssColorParser.toColor(attrs.getAttribute(CssAttributes.borderBottomColor)));
        } catch (Exception ex) {
            LOG.debug("An exception occurred while parsing the border bottom color attribute.", ex);
        }
        // Padding needs the element because a missing left or right value can fall back to a
        // logical start or end property chosen by text direction.
        setPadding(BoxSpacing.getPaddingInsets(attrs, element));
        setMargin(BoxSpacing.getMarginInsets(attrs));
        // Must stay last: it inspects the widths just loaded and may replace them with grid-line
        // values.
        updateGridLines();
    }

    /**
     * Only FloatingFlowView instances take part; for any other view the edges are left unchanged.
     */
    public final void updateGridLines() {
        if (view instanceof FloatingFlowView) {
            Document document = view.getElement().getDocument();
            // && binds tighter than ||, so showParagraphMarker enables grid lines for any
            // FloatingFlowView, while showDIVGridLines does so only for a FloatedSectionView.
            final boolean showGrid = view instanceof FloatedSectionView && getBooleanProperty(document, "showDIVGridLines") || getBooleanProperty(document, "showParagraphMarker");

            // A width of -1 means unset, which CssValues.parseBorderWidth returns for missing or
            // unparseable values; the combined width and all four edges must be unset or zero.
            boolean bordersOff = isZeroOrUnset(combined.getWidth()) &&
                    isZeroOrUnset(left.getWidth()) &&
                    isZeroOrUnset(right.getWidth()) &&
                    isZeroOrUnset(top.getWidth()) &&
                    isZeroOrUnset(bottom.getWidth());
            if (bordersOff && showGrid) {
                gridLinesShown = true;
                // Passes width 1, style code 1 (painted as dashed by drawBorderSide) and gray to
                // every edge.
                applyToEdges(1, BorderSpec.widthSetter);
                applyToEdges(1, BorderSpec.styleSetter);
                applyToEdges(Color.GRAY, BorderSpec.colorSetter);
            } else {
                //turn gridlines off
                if (gridLinesShown && !showGrid) {
                    // Trace: a first call with no border and showGrid true sets the widths to 1
                    // and the flag; on a later call bordersOff is false because the widths are now
                    // 1, so this branch runs, and if showGrid has become false the widths return
                    // to 0 and the flag clears. If showGrid is still true, nothing changes.
                    gridLinesShown = false;
                    applyToEdges(0, BorderSpec.widthSetter);
                }
            }
        }
    }

    /**
     * -1 is the unset marker from CssValues.parseBorderWidth.
     */
    private static boolean isZeroOrUnset(int b) {
        return b == -1 || b == 0;
    }

    /**
     * A missing property reads as false; a value of another type would throw ClassCastException at
     * the cast.
     */
    private static boolean getBooleanProperty(Document doc, String property) {
        final Boolean b = (Boolean) doc.getProperty(property);
        return b != null && b;
    }

    /**
     * Sums, per side, the resolved border width, padding and margin, in the top, left, bottom,
     * right order that Allocation.of takes. Example: if widthOr gives 2 for the top edge,
     * padding.top is 3 and margin.top is 5, the top entry is 10.
     */
    public final Allocation getTotalSpacing() {
        final Allocation padding = getPadding();
        final Allocation margin = getMargin();
        return Allocation.of(widthOr(top.getWidth()) + padding.top + margin.top,
                widthOr(left.getWidth()) + padding.left + margin.left,
                widthOr(bottom.getWidth()) + padding.bottom + margin.bottom,
                widthOr(right.getWidth()) + padding.right + margin.right);
    }

    /**
     * Paints the border of a view within the bounds of the given shape.
     */
    public final void paint(Graphics graphics, Shape bounds) {
        // Overridable hook; InsideMarginsBorderPainter shrinks this rectangle by the margins.
        Rectangle bds = getShapeBounds(bounds);
        // every edge is inset by half the top border width
        final int topOffset = widthOr(top.getWidth()) / 2;
        // Example: a top width of 4 gives an offset of 2; with bounds x 0, y 0, width 100, height
        // 40 the lines run at y 2 and 37 and at x 2 and 97, the extra 1 because the last pixel of
        // a span of width w sits at x + w - 1.
        final int topW = bds.y + topOffset;
        final int leftW = bds.x + topOffset;
        final int bottomH = bds.y + bds.height - topOffset - 1;
        final int rightW = bds.x + bds.width - topOffset - 1;

        // Siblings with an equal SPAN attribute value form one visual box: the left edge is
        // skipped when the previous sibling matches and the right edge when the next one matches,
        // so no vertical lines appear between the pieces.
        final Object span = element.getAttributes().getAttribute(HTML.Tag.SPAN);
        final Element parent = element.getParentElement();
        final int index = ElementUtils.getIndexInParent(element);

        // Top and bottom are passed to drawBorderSide on every call; it paints nothing when the
        // resolved width is not positive.
        drawBorderSide(graphics, top, leftW, topW, rightW, topW, Side.TOP);

        // index - 1 < 0 means the element is the first child, with no previous sibling to join.
        if ((index - 1 < 0) || !hasMatchingSpan(span, parent, index - 1)) {
            drawBorderSide(graphics, left, leftW, topW, leftW, bottomH, Side.LEFT);
        }
        drawBorderSide(graphics, bottom, leftW, bottomH, rightW, bottomH, Side.BOTTOM);
        // index + 1 past the element count means the last child, with no next sibling to join.
        if ((index + 1 >= parent.getElementCount()) || !hasMatchingSpan(span, parent, index + 1)) {
            drawBorderSide(graphics, right, rightW, topW, rightW, bottomH, Side.RIGHT);
        }
    }

    /**
     * Package-private so subclasses in this package can narrow the painted rectangle.
     */
    Rectangle getShapeBounds(Shape shape) {
        return ViewUtils.toRectangle(shape);
    }

    /**
     * A null sibling value never matches, and equals(null) is false under the equals contract, so
     * an element without a SPAN attribute draws both side edges.
     */
    private static boolean hasMatchingSpan(Object span, Element parent, int i) {
        final Object siblingSpan = parent.getElement(i).getAttributes().getAttribute(HTML.Tag.SPAN);
        return siblingSpan != null && siblingSpan.equals(span);
    }

    /**
     * Resolves style, width and color through styleOr, widthOr and colorOr, then switches on the
     * style codes from CssValues.parseBorderStyle; codes without a case, such as 0 for none and 6
     * for hidden, draw nothing.
     */
    private void drawBorderSide(Graphics g, BorderSpec spec, int x1, int y1, int x2, int y2, Side position) {
        final int style = styleOr(spec.getStyle());
        final int width = widthOr(spec.getWidth());
        final Color color = colorOr(spec.getColor());
        final Graphics2D g2 = (Graphics2D) g;
        // Saved because dashed, solid and dotted replace the stroke on the shared Graphics;
        // restoring it at the end keeps later painting from inheriting the border stroke.
        final Stroke original = g2.getStroke();
        if (width > 0) {
            g2.setColor(color);
            switch (style) {
                case 1: // dashed
                    // Dash and gap are each three times the width, so width 2 gives 6 pixels on
                    // and 6 off; CAP_BUTT keeps each dash exactly that long.
                    g2.setStroke(new java.awt.BasicStroke(width, java.awt.BasicStroke.CAP_BUTT, java.awt.BasicStroke.JOIN_ROUND, 0, new float[] {width * 3, width * 3}, 0));
                    g2.drawLine(x1, y1, x2, y2);
                    break;
                case 9: // solid
                    g2.setStroke(new java.awt.BasicStroke(width));
                    g2.drawLine(x1, y1, x2, y2);
                    break;
                case 3: // dotted
                    // Dots are one width long with gaps one pixel longer, so width 2 gives 2 on
                    // and 3 off.
                    g2.setStroke(new java.awt.BasicStroke(width, java.awt.BasicStroke.CAP_BUTT, java.awt.BasicStroke.JOIN_ROUND, 0, new float[] {width, width + 1}, 0));
                    g2.drawLine(x1, y1, x2, y2);
                    break;
                case 4: // double
                    // Both lines use the Graphics' current stroke rather than the border width;
                    // the second sits 2 pixels further out from the box.
                    g2.drawLine(x1, y1, x2, y2);
                    switch (position) {
                        case TOP:
                            // The outer line's ends are pushed out 2 pixels when the neighbouring
                            // edge is also double, so the outer lines of adjoining double edges
                            // meet at the corner.
                            g2.drawLine(shiftForLeft(x1), y1 - 2, shiftForRight(x2), y2 - 2);
                            break;
                        case LEFT:
                            g2.drawLine(x1 - 2, shiftForTop(y1), x2 - 2, shiftForBottom(y2));
                            break;
                        case BOTTOM:
                            g2.drawLine(shiftForLeft(x1), y1 + 2, shiftForRight(x2), y2 + 2);
                            break;
                        case RIGHT:
                            g2.drawLine(x1 + 2, shiftForTop(y1), x2 + 2, shiftForBottom(y2));
                            break;
                        default:
                            break;
                    }
                    break;
                case 2: { // outset
                    // Coordinates are translated to the edge's start so lines can be given as
                    // offsets; the color and translation are restored afterwards. Top and left use
                    // brighter shades and bottom and right darker ones, giving a raised look.
                    final Color before = g.getColor();
                    // paint and the ridge case pass equal y values for horizontal edges and equal
                    // x values for vertical ones, so outsetH is 0 for top and bottom and outsetW
                    // is 0 for left and right.
                    final int outsetW = x2 - x1;
                    final int outsetH = y2 - y1;

                    g.translate(x1, y1);
                    switch (position) {
                        case TOP:
                            g.setColor(color.brighter().brighter());
                            g.drawLine(1, 0, outsetW - 2, 0);
                            g.drawLine(2, 1, outsetW - 3, 1);
                            break;
                        case LEFT:
                            g.setColor(color.brighter().brighter());
                            g.drawLine(0, 0, 0, outsetH - 2);
                            g.setColor(color.brighter());
                            g.drawLine(1, 1, 1, outsetH - 3);
                            break;
                        case BOTTOM:
                            g.setColor(color.darker().darker());
                            g.drawLine(0, outsetH - 1, outsetW - 1, outsetH - 1);
                            g.setColor(color.darker());
                            g.drawLine(1, outsetH - 2, outsetW - 2, outsetH - 2);
                            break;
                        case RIGHT:
                            g.setColor(color.darker().darker());
                            g.drawLine(outsetW - 1, 0, outsetW - 1, outsetH - 2);
                            g.setColor(color.darker());
                            g.drawLine(outsetW - 2, 1, outsetW - 2, outsetH - 3);
                            break;
                        default:
                            break;
                    }
                    g.translate(-x1, -y1);
                    g.setColor(before);
                }
                break;
                case 7: { // inset
                    // The mirror of outset: darker top and left, brighter bottom and right, for a
                    // sunken look.
                    final Color before = g.getColor();
                    final int insetW = x2 - x1;
                    final int insetH = y2 - y1;

                    g.translate(x1, y1);
                    switch (position) {
                        case TOP:
                            g.setColor(color.darker());
                            g.drawLine(1, 0, insetW - 1, 0);
                            g.setColor(color.darker().darker());
                            g.drawLine(2, 1, insetW - 2, 1);
                            break;
                        case LEFT:
                            g.setColor(color.darker());
                            g.drawLine(0, 0, 0, insetH - 1);
                            g.setColor(color.darker().darker());
                            g.drawLine(1, 1, 1, insetH - 2);
                            break;
                        case BOTTOM:
                            g.setColor(color.brighter().brighter());
                            g.drawLine(1, insetH - 1, insetW - 1, insetH - 1);
                            g.setColor(color.brighter());
                            g.drawLine(2, insetH - 2, insetW - 2, insetH - 2);
                            break;
                        case RIGHT:
                            g.setColor(color.brighter().brighter());
                            g.drawLine(insetW - 1, 1, insetW - 1, insetH - 2);
                            g.setColor(color.brighter());
                            g.drawLine(insetW - 2, 2, insetW - 2, insetH - 3);
                            break;
                        default:
                            break;
                    }
                    g.translate(-x1, -y1);
                    g.setColor(before);
                }
                break;
                case 5: { // groove
                    // Two one-pixel lines drawn with the current stroke whatever the width: a
                    // darker line, then a brighter line one pixel beside it.
                    g.setColor(color.darker());
                    switch (position) {
                        case TOP:
                            g.drawLine(x1, y1, x2 - 2, y1);
                            break;
                        case LEFT:
                            g.drawLine(x1, y1, x1, y2 - 2);
                            break;
                        case BOTTOM:
                            g.drawLine(x1, y1 - 2, x2 - 2, y2 - 2);
                            break;
                        case RIGHT:
                            g.drawLine(x2 - 2, y1, x2 - 2, y2 - 2);
                            break;
                        default:
                            break;
                    }
                    g.setColor(color.brighter());
                    switch (position) {
                        case TOP:
                            g.drawLine(x1 + 1, y1 + 1, x2 - 3, y1 + 1);
                            break;
                        case LEFT:
                            g.drawLine(x1 + 1, y2 - 3, x1 + 1, y1 + 1);
                            break;
                        case BOTTOM:
                            g.drawLine(x1, y2 - 1, x2 - 1, y2 - 1);
                            break;
                        case RIGHT:
                            g.drawLine(x2 - 1, y2 - 1, x2 - 1, y1);
                            break;
                        default:
                            break;
                    }
                }
                break;
                case 8: { // ridge: an inset edge with an outset edge drawn 4 pixels inside it
                    // The recursive calls use styles 7 and 2, which never recurse again; each
                    // second call moves the edge 4 pixels toward the box interior.
                    BorderSpec ridgeSpec = BorderSpec.create(width, 7, color);
                    drawBorderSide(g, ridgeSpec, x1, y1, x2, y2, position);
                    ridgeSpec = ridgeSpec.withStyle(2);
                    switch (position) {
                        case TOP:
                            drawBorderSide(g, ridgeSpec, x1 + 4, y1 + 4, x2 - 4, y2 + 4, position);
                            break;
                        case LEFT:
                            drawBorderSide(g, ridgeSpec, x1 + 4, y1 + 4, x2 + 4, y2 - 4, position);
                            break;
                        case BOTTOM:
                            drawBorderSide(g, ridgeSpec, x1 + 4, y1 - 4, x2 + 4, y2 - 4, position);
                            break;
                        case RIGHT:
                            drawBorderSide(g, ridgeSpec, x1 - 4, y1 + 4, x2 - 4, y2 - 4, position);
                            break;
                        default:
                            break;
                    }
                }
                break;
                default:
                    break;
            }
        }

        g2.setStroke(original);
    }

    /**
     * Each of these four helpers extends a double edge's outer line by 2 pixels only when the edge
     * it names is itself a visible double border.
     */
    private int shiftForTop(int y1) {
        return isDoubleStyle(top) ? y1 - 2 : y1;
    }

    private int shiftForLeft(int x1) {
        return isDoubleStyle(left) ? x1 - 2 : x1;
    }

    private int shiftForBottom(int y2) {
        return isDoubleStyle(bottom) ? y2 + 2 : y2;
    }

    private int shiftForRight(int x2) {
        return isDoubleStyle(right) ? x2 + 2 : x2;
    }

    /**
     * Visible means a resolved width above 0; 4 is the double style code.
     */
    private boolean isDoubleStyle(BorderSpec spec) {
        return widthOr(spec.getWidth()) > 0 && styleOr(spec.getStyle()) == 4;
    }

    /**
     * Returns the set read by the last loadBorderAttributes call, or null before the first one.
     */
    protected final AttributeSet getLoadedAttributes() {
        return attributes;
    }

    @Override
    public String toString() {
        // Debug text listing the combined spec followed by each edge.
        return "Border: " + combined.toString() + " Left: " + left.toString() + " Right: " + right.toString() + " Top: "
                + top.toString() + " Bottom: " + bottom.toString();
    }

    /**
     * True from the moment updateGridLines applies grid lines until it clears them.
     */
    public final boolean isGridLinesShown() {
        return gridLinesShown;
    }
}
