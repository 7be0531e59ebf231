/*
 * Draws icons and an outline on table cell views and answers tooltip and cursor queries over those
 * icons. setPropertiesFromAttributes caches three flags from the view's element, and paint, the
 * hit tests, getToolTipText and getCursorFor read only those cached flags, so it has to run for a
 * cell before the others. Icons come from the CellIconProvider host and appear only while the host
 * is enabled, but the outline of the cell whose id matches the host's current id is drawn either
 * way.
 */
package com.lorvoria.editlive.plugins.tableToolbar;

import com.lorvoria.editlive.plugins.Translator;
import com.lorvoria.editlive.view.ViewAnnotation;

import java.awt.BasicStroke;
import java.awt.Cursor;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.event.MouseEvent;

import javax.swing.ImageIcon;
import javax.swing.text.Element;
import javax.swing.text.View;
import javax.swing.text.html.HTML;

/**
 * Decorate cells in a table based on their attributes
 * <ul>
 * <li>Cells with ids get the header cell icon
 * <li>Cells with the "headers" attribute get the data cell icon at the right
 * <li>Plain cells get the error cell icon at the right
 * </ul>
 * <p/>
 * The cell whose id is the current one is outlined. Tooltips describe presence of ids or headers
 * attributes
 */
public class TableHeaderAnnotation implements ViewAnnotation
{
    private final CellIconProvider host;
    /**
     * All three flags keep the values from the last setPropertiesFromAttributes call until it is
     * called again.
     */
    private boolean selected;
    private boolean hasId;
    private boolean hasHeaders;
    private final Translator translator = new Translator(TableToolbarPlugin.class);

    public TableHeaderAnnotation(Object host)
    {
        this.host = (CellIconProvider) host;
    }

    public void setPropertiesFromAttributes(View attributes)
    {
        String id = null;
        Element element = attributes.getElement();

        if (element.getAttributes().isDefined(HTML.Attribute.ID)) {
            id = (String) element.getAttributes().getAttribute(HTML.Attribute.ID);
        }

        // A cell with no id is never selected, even if the host's current id is null.
        this.selected = id != null && id.equals(host.getCurrentId());
        // A present but empty id or headers value counts as absent, so such a cell is treated as
        // plain and gets the error icon.
        hasId = hasNonEmptyAttribute(element, HTML.Attribute.ID);
        hasHeaders = hasNonEmptyAttribute(element, "headers");
    }

    public void paint(Graphics g, Shape alloc)
    {
        if (host.isEnabled()) {
            if (hasId) {
                ImageIcon headerCellIcon = host.getHeaderCellIcon();
                Rectangle bounds = toRectangle(alloc);
                int baseX = rightAlignedX(headerCellIcon, bounds);
                // Example: cell at x 100, width 80, both icons 16 wide; baseX is 164, and with
                // headers present the id icon moves to 148 so the data icon keeps 164.
                int x = xForIcon(host.getDataCellIcon(), baseX);
                headerCellIcon.paintIcon(null, g, x, bounds.y);
            }

            if (hasHeaders) {
                paintIconAtRight(g, alloc, host.getDataCellIcon());
            }

            // Plain means neither flag is set, so this icon never shares the right edge with the
            // other two.
            if (isPlainCell()) {
                paintIconAtRight(g, alloc, host.getErrorCellIcon());
            }
        }
        // The outline is drawn outside the enabled check, so the current cell stays marked while
        // icons are hidden.
        if (selected) {
            Graphics2D g2d = (Graphics2D) g;
            Stroke origionalStroke = g2d.getStroke();
            g2d.setColor(TableHeaderController.activeCellColor);
            g2d.setStroke(new BasicStroke(3));
            g2d.draw(alloc);
            // Restoring the stroke keeps later painting on the same Graphics from using the
            // 3-pixel width.
            g2d.setStroke(origionalStroke);
        }
    }

    private boolean isPlainCell()
    {
        return !hasId && !hasHeaders;
    }

    private static Rectangle toRectangle(Shape alloc)
    {
        // A Rectangle is used as is, any other shape by its bounding box, and null stays null.
        return (alloc == null) ? null : (alloc instanceof Rectangle) ? (Rectangle) alloc : alloc.getBounds();
    }

    private int xForIcon(ImageIcon iib, int x)
    {
        // Shifts left by the data icon's width only when that icon will occupy the right edge.
        return !hasHeaders ? x : x - iib.getIconWidth();
    }

    private static boolean hasNonEmptyAttribute(Element elementAtBeginningOfSelection, Object attribute)
    {
        if (elementAtBeginningOfSelection.getAttributes().isDefined(attribute)) {
            Object idValue = elementAtBeginningOfSelection.getAttributes().getAttribute(attribute);
            return (idValue != null && !"".equals(idValue));
        } else {
            return false;
        }
    }

    private static void paintIconAtRight(Graphics g, Shape alloc, ImageIcon iib)
    {
        Rectangle bounds = toRectangle(alloc);
        iib.paintIcon(null, g, rightAlignedX(iib, bounds), bounds.y);
    }

    private static int rightAlignedX(ImageIcon iib, Rectangle bounds)
    {
        return bounds.x + bounds.width - iib.getIconWidth();
    }

    // region: 0 = id icon, 1 = headers icon, 2 = plain cell icon
    private boolean hitTestRegion(Point point, Rectangle alloc, int region)
    {
        // An unknown region code leaves this empty rectangle, which contains no point.
        Rectangle bounds = new Rectangle();
        switch (region) {
            case 2:
                bounds = iconBounds(alloc, host.getErrorCellIcon());
                break;
            case 0:
                iconBounds(alloc, host.getHeaderCellIcon());
                ImageIcon dataCellIcon = host.getDataCellIcon();
                ImageIcon headerCellIcon = host.getHeaderCellIcon();
                int baseX = rightAlignedX(headerCellIcon, alloc);
                int x = xForIcon(dataCellIcon, baseX);
                // The id icon's box is rebuilt with the same shift paint uses, so the hover area
                // matches where the icon is drawn.
                bounds = new Rectangle(x, alloc.y, headerCellIcon.getIconWidth(), headerCellIcon.getIconHeight());
                break;
            case 1:
                bounds = iconBounds(alloc, host.getDataCellIcon());
                break;
        }
        return bounds.contains(point);
    }

    private boolean isOverIdIcon(final Point point, final Rectangle rectangle)
    {
        // Each of these checks repeats the condition paint uses for the icon, so hovering where an
        // icon is not drawn matches nothing.
        return host.isEnabled() && hasId && hitTestRegion(point, rectangle, 0);
    }

    private boolean isOverHeadersIcon(final Point point, final Rectangle rectangle)
    {
        return host.isEnabled() && hasHeaders && hitTestRegion(point, rectangle, 1);
    }

    private boolean isOverPlainIcon(final Point point, final Rectangle rectangle)
    {
        return host.isEnabled() && isPlainCell() && hitTestRegion(point, rectangle, 2);
    }

    public String getToolTipText(final Point point, final Rectangle rectangle)
    {
        String tip = null;
        // The plain icon never appears with the others, and the shift keeps the id and headers
        // icons side by side, so at most one branch normally matches.
        if (isOverPlainIcon(point, rectangle)) {
            tip = translator.getString(1401);
        } else if (isOverHeadersIcon(point, rectangle)) {
            tip = translator.getString(1);
        } else if (isOverIdIcon(point, rectangle)) {
            tip = translator.getString(2);
        }
        return tip;
    }

    public Cursor getCursorFor(final MouseEvent event, final int index, final Point point, final Rectangle rectangle)
    {
        if (isOverPlainIcon(point, rectangle)) {
            // The default cursor over any icon; null elsewhere leaves the choice of cursor to the
            // caller.
            return Cursor.getDefaultCursor();
        } else if (isOverHeadersIcon(point, rectangle)) {
            return Cursor.getDefaultCursor();
        } else if (isOverIdIcon(point, rectangle)) {
            return Cursor.getDefaultCursor();
        } else {
            return null;
        }
    }

    private static Rectangle iconBounds(Rectangle alloc, ImageIcon iib)
    {
        // A box at the top-right of the allocation, sized to the icon.
        return new Rectangle(rightAlignedX(iib, alloc), alloc.y, iib.getIconWidth(), iib.getIconHeight());
    }
}
