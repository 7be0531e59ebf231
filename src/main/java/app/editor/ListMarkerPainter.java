/*
 * Draws one list marker per call next to a list item. The constructor reads the list's
 * list-style-image and, only when no image loads, its list-style-type. paintMarker then narrows
 * the given rectangle to the item's first line and picks an image, preferring one set on the item
 * itself. Without an image it chooses a style type, sets the font and text colour, and draws a
 * square, circle, disc or numeral. Markers sit 5 pixels left of the item for left-to-right text,
 * or 5 pixels right of it otherwise.
 */
package app.editor;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.common.ElementUtils;
import com.lorvoria.editlive.java2.editor.RuleSource;

import java.awt.Color;
import java.awt.Container;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.Shape;
import java.net.URL;
import java.util.StringTokenizer;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.text.AttributeSet;
import javax.swing.text.StyledDocument;
import javax.swing.text.View;
import javax.swing.text.html.CSS;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLDocument;
import javax.swing.text.html.StyleSheet;

/**
 * This class is used to render list markers.
 */
class ListMarkerPainter {

    private static final Log log = LogFactory.getLog(ListMarkerPainter.class);

    /**
     * Fills a size by size square whose top-left corner is at x, y.
     */
    private static QuadMapper<Graphics, Integer, Integer, Integer, Unit> squarePainter = new QuadMapper<Graphics, Integer, Integer, Integer, Unit>() {
        @Override public final Unit apply(Graphics graphics, Integer x, Integer y, Integer size) {
            GraphicsUtil.fillRectangle(graphics, x, y, size, size);
            return Unit.INSTANCE;
        }
    };

    /**
     * Draws only the outline of a circle with a diameter of size.
     */
    private static QuadMapper<Graphics, Integer, Integer, Integer, Unit> circlePainter = new QuadMapper<Graphics, Integer, Integer, Integer, Unit>() {
        @Override
        public final Unit apply(Graphics graphics, Integer x, Integer y, Integer size) {
            graphics.drawOval(x, y, size, size);
            return Unit.INSTANCE;
        }
    };
    /**
     * Draws a filled circle with a diameter of size.
     */
    private static QuadMapper<Graphics, Integer, Integer, Integer, Unit> discPainter = new QuadMapper<Graphics, Integer, Integer, Integer, Unit>() {
        @Override
        public final Unit apply(Graphics graphics, Integer x, Integer y, Integer size) {
            graphics.fillOval(x, y, size, size);
            return Unit.INSTANCE;
        }
    };

    /**
     * Loaded once at construction, and null when there is no URL, the URL is none, or loading
     * fails.
     */
    private Icon image;
    /**
     * Raw URL of the list's image, compared in paintMarker so that the same image is not loaded
     * again.
     */
    private String imageUrl;
    /**
     * Read only when no list image loaded, and null when the list sets no style type.
     */
    private String typeName;
    private StyleSheet styleSheet;
    private boolean leftToRight;

    /**
     * Leaves every field except direction at its default, so the marker has no image and no type.
     */
    ListMarkerPainter() {
        leftToRight = true;
    }

    /** Creates marker painter. */
    public ListMarkerPainter(AttributeSet attributes, StyleSheet styleSheet, boolean leftToRight) {
        this.styleSheet = styleSheet;
        this.leftToRight = leftToRight;

        // image
        Object object = attributes.getAttribute(CSS.Attribute.LIST_STYLE_IMAGE);
        // Only a CssUrl value yields a URL, and any other value counts as no image.
        imageUrl = (object instanceof CssUrl) ? ((CssUrl) object).getUrl() : null;
        typeName = null;
        image = loadImage(styleSheet, imageUrl);

        // type
        if (image == null) {
            // A missing attribute leaves `typeName` null, so the decimal/disc default applies.
            object = attributes.getAttribute(CSS.Attribute.LIST_STYLE_TYPE);
            typeName = (object != null) ? String.valueOf(object) : null;
        }
    }

    //
    // Paint
    //

    /**
     * Loads an image from local or external HTTP source.
     */
    private static ImageIcon loadImage(StyleSheet styleSheet, String imageUrl) {
        // no image
        if (imageUrl == null || "none".equals(imageUrl)) {
            return null;
        }

        // download image
        String location = null;
        try {
            StringTokenizer tokenizer;
            // Splits on parentheses: "url(pics/dot.png)" gives the tokens url and pics/dot.png,
            // and the second token wins. Text without parentheses yields one token, which is used
            // as the location.
            if ((tokenizer = new StringTokenizer(imageUrl, "()")).hasMoreTokens()) {
                location = tokenizer.nextToken(); // "url"
            }
            if (tokenizer.hasMoreTokens()) {
                location = tokenizer.nextToken(); // (location)
            }
            // Relative locations are resolved against the style sheet's base when it has one.
            if (styleSheet.getBase() != null) {
                location = UrlEncoder.resolveRelative(styleSheet.getBase().toString(), location);
            }

            // A malformed location throws here and ends in the catch below.
            URL imageSource = new URL(location);
            Image image;
            if ((image = new CachedHttpManager().getImage(imageSource)) == null) {
                return null;
            }

            return new ImageIcon(image);
        } catch (Exception e) {
            // ignore any errors
            log.debug("Failed to download list style image: " + location, e);
            // A null result makes paintMarker fall back to drawing a style-type marker.
            return null;
        }
    }

    /**
     * Adjusts the given rectangle in place, so the caller's rectangle keeps the first-line bounds
     * afterwards.
     */
    public final void paintMarker(Graphics graphics, Rectangle allocation, ListItemView listItem, View listItemValue, int counter) {
        final Container container = listItem.getContainer();

        // get position
        float alignment = 0;
        if (listItemValue.getViewCount() > 0) {
            View view;
            HTML.Tag tag;
            // A nested list as the first child gets no repositioning, and alignment stays 0.
            if ((tag = ElementUtils.getTag((view = listItemValue.getView(0)).getElement())) != HTML.Tag.OL &&
                tag != HTML.Tag.UL) {
                // line or table
                if (view.getViewCount() > 0) {
                    Shape innerAllocation;
                    if ((innerAllocation = listItemValue.getChildAllocation(0, allocation)) != null) {
                        Shape firstAllocation;
                        firstAllocation = view.getChildAllocation(0, innerAllocation);
                        view = view.getView(0);
                        if (firstAllocation != null && view.getViewCount() > 0) {
                            // Alignment comes from the first line view's Y alignment and sets the
                            // vertical anchor inside the rectangle.
                            alignment = view.getAlignment(View.Y_AXIS);

                            for (int i = 0; i < view.getViewCount(); i++) {
                                Shape innerFirstAllocation;
                                if ((innerFirstAllocation = view.getChildAllocation(i, firstAllocation.getBounds())) != null) {
                                    Rectangle positiondCell;
                                    positiondCell = ((innerFirstAllocation instanceof Rectangle) ? ((Rectangle) innerFirstAllocation)
                                            : innerFirstAllocation.getBounds());
                                    // Y and height come from the last child with a positive
                                    // height. X comes from the first child, and the widths add up:
                                    // children 40 and 60 wide starting at x 100 give x 100 and
                                    // width 100.
                                    if (positiondCell.height > 0) {
                                        allocation.y = positiondCell.y;
                                        allocation.height = positiondCell.height;
                                    }
                                    if (i == 0) {
                                        allocation.x = positiondCell.x;
                                        allocation.width = positiondCell.width;
                                    } else {
                                        allocation.width += positiondCell.width;
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }

        Icon imageIcon = image;

        // get image/style
        String imageName = null;
        final AttributeSet attributes = listItemValue.getAttributes();
        Object attribute = attributes.getAttribute(CSS.Attribute.LIST_STYLE_IMAGE);
        if (attribute instanceof CssUrl) {
            imageName = ((CssUrl) attribute).getUrl();
        } else if (attribute instanceof String) {
            imageName = (String) attribute;
        }

        // An image set on the item itself overrides the list's image and is loaded on every paint
        // in which it differs.
        if ((imageName != null) && !imageName.equals(imageUrl)) {
            // load new image
            imageIcon = loadImage(styleSheet, imageName);
        }

        // paint marker
        if (imageIcon != null) {
            graphics.setColor(Color.black);
            // The icon's bottom sits at the anchor but never rises above the top: y 10, height 20,
            // alignment 0.8 and an icon 12 high give 10 + 16 - 12 = 14.
            imageIcon.paintIcon(container, graphics, markerX(allocation, imageIcon.getIconWidth()), Math.max(allocation.y,
                    allocation.y + (int) (allocation.height * alignment) - imageIcon.getIconHeight()));
        } else {
            // get list style type
            if ((attribute = attributes.getAttribute(CSS.Attribute.LIST_STYLE_TYPE)) == null) {
                attribute = attributes.getAttribute(CSS.Attribute.LIST_STYLE);
            }
            if (attribute == null) {
                if (typeName == null) {
                    attribute = (listItemValue.getParent().getElement()).getAttributes()
                            .getAttribute(AttributeSet.NameAttribute) == HTML.Tag.OL ? "decimal" : "disc";
                } else {
                    attribute = typeName;
                }
            }

            // draw list style bullets
            String type = attribute.toString();

            // draw with correct font
            final Font font;
            if ((font = ((StyledDocument) listItemValue.getDocument()).getFont(listItemValue.getAttributes())) != null) {
                graphics.setFont(font);
            }

            // set correct marker colour to the same as the text.
            final RuleSource editorStyleSheet = ((RuleSource) ((HTMLDocument) listItemValue.getElement()
                    .getDocument())
                    .getStyleSheet());
            final int startPosition = listItemValue.getStartOffset();
            final int endPosition = listItemValue.getEndOffset();
            Color newColor = null;
            // A colour defined for the item's text range wins, and otherwise the item's foreground
            // colour applies.
            if (editorStyleSheet.hasListItemSymbolInRange(startPosition,
                    endPosition)) {
                newColor = editorStyleSheet.getColorForRange(startPosition, endPosition);
            }
            if (newColor == null) {
                newColor = editorStyleSheet.getForeground(listItemValue
                        .getAttributes());
            }

            if (newColor != graphics.getColor()) {
                graphics.setColor(newColor);
            }

            // Antialiasing is turned on only around the marker drawing and turned off after it.
            GraphicsUtil.enableAntialiasing(graphics);

            // An unrecognised type draws nothing, though antialiasing is still turned off below.
            if ("square".equals(type)) {
                paintShape(graphics, allocation, alignment, squarePainter);
            } else if ("circle".equals(type)) {
                paintShape(graphics, allocation, alignment, circlePainter);
            } else if ("disc".equals(type)) {
                paintShape(graphics, allocation, alignment, discPainter);
            }

            else if ("decimal".equals(type)) {
                paintNumber(graphics, '1', allocation, alignment, counter);
            } else if ("lower-alpha".equals(type)) {
                paintNumber(graphics, 'a', allocation, alignment, counter);
            } else if ("upper-alpha".equals(type)) {
                paintNumber(graphics, 'A', allocation, alignment, counter);
            } else if ("lower-roman".equals(type)) {
                paintNumber(graphics, 'i', allocation, alignment, counter);
            } else if ("upper-roman".equals(type)) {
                paintNumber(graphics, 'I', allocation, alignment, counter);
            }
            
            GraphicsUtil.disableAntialiasing(graphics);
        }
    }

    /** Paints shape marker. */
    private void paintShape(Graphics graphics, Rectangle allocation,
            float alignment,
            QuadMapper<Graphics, Integer, Integer, Integer, Unit> shaper) {
        // The marker is half the width of "m" in the current font, so an "m" 10 pixels wide gives
        // a 5-pixel marker.
        int width = graphics.getFontMetrics().stringWidth("m");

        int size = width / 2;
        int x = markerX(allocation, size);
        // Same anchoring as the image: the bottom sits at the anchor, clamped so the marker never
        // rises above the top.
        int y = Math.max(allocation.y, allocation.y + (int) (allocation.height * alignment) - size);
        shaper.apply(graphics, x, y, size);
    }

    /** Paints number markers. */
    private void paintNumber(Graphics graphics, char type, Rectangle allocation, float alignment, int counter) {
        boolean uppercase = false;
        String number;
        // The type character selects the numeral system, and any character not listed here gives
        // decimal digits.
        switch (type) {
            case 'a':
                number = Numerals.toColumnLabel(counter);
                break;
            case 'A':
                number = Numerals.toColumnLabel(counter);
                uppercase = true;
                break;

            case 'i':
                number = Numerals.toRoman(counter);
                break;
            case 'I':
                number = Numerals.toRoman(counter);
                uppercase = true;
                break;

            default:
                number = String.valueOf(counter);
                break;
        }

        if (uppercase) {
            number = number.toUpperCase();
        }

        // Right-to-left text puts the period before the number, so 3 draws as ".3" instead of
        // "3.".
        String markerText = leftToRight ? (number + '.') : ("." + number);
        FontMetrics fontMetrics = graphics.getFontMetrics();
        int width = fontMetrics.stringWidth(markerText);
        int height = allocation.height;
        int r = markerX(allocation, width);
        int val = allocation.y + (int) (height * alignment);

        // The baseline is the lower of the top plus the font ascent and the anchor, which keeps
        // the text inside the rectangle.
        graphics.drawString(markerText, r, Math.max(allocation.y + fontMetrics.getAscent(), val));
    }

    /** Returns the origin X coordinate of the marker. */
    private int markerX(Rectangle allocation, int markerWidth) {
        // Left-to-right text gets a 5-pixel gap before the left edge, so x 100 with width 20 gives
        // 75. Right-to-left text starts 5 pixels past the right edge.
        return leftToRight ? allocation.x - markerWidth - 5 : allocation.x + allocation.width + 5;
    }

} // class ListMarkerPainter
