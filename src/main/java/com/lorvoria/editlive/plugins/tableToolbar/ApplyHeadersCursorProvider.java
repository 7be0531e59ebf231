/*
 * Supplies the mouse cursor for editor views while header assignment is switched on. getCursorFor
 * returns one shared custom cursor when the host reports enabled and returns null otherwise; the
 * event, index, point and rectangle arguments are not consulted.
 */
package com.lorvoria.editlive.plugins.tableToolbar;

import app.editor.BaseViewAnnotation;
import app.editor.ConfigHolder;

import java.awt.Cursor;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.MouseEvent;

public class ApplyHeadersCursorProvider extends BaseViewAnnotation
{
    private final ConfigHolder host;

    public ApplyHeadersCursorProvider(Object host)
    {
        // The host arrives untyped and is cast here, so a host that is not a ConfigHolder fails at
        // construction rather than on the first cursor request.
        this.host = (ConfigHolder) host;
    }

    public Cursor getCursorFor(final MouseEvent event, final int index, final Point point, final Rectangle rectangle)
    {
        if (host.isEnabled()) {
            return CursorHolder.cursor;
        } else {
            return null;
        }
    }

    /**
     * The JVM initializes this holder class only when cursor is first read, so the image is loaded
     * and the cursor built on the first enabled request and then reused.
     */
    final static class CursorHolder
    {
        private final static Cursor cursor;

        static {
            Toolkit toolkit = Toolkit.getDefaultToolkit();
            // The gif is resolved relative to TableHeaderController's class, and the hotspot is
            // the image's top-left corner.
            Image image = toolkit.getImage(TableHeaderController.class.getResource("customCursor.gif"));
            cursor = toolkit.createCustomCursor(image, new Point(0, 0), "ApplyHeaders");
        }
    }
}
