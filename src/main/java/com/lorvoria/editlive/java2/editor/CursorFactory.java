package com.lorvoria.editlive.java2.editor;

import app.editor.Memoize;
import app.editor.Thunk;

import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Image;
import java.awt.Point;
import java.awt.Toolkit;

/**
 * Factory Class for cursors.
 */
public final class CursorFactory {
    /**
     * Create a Thunk that loads cursors as needed
     *
     * @param name      cursor image name
     * @param hotspot32 hotspot position for 32x32 cursors
     * @param hotspot16 hotspot position for 16x16 cursors
     * @return          a lazy cursor thunk
     */
    public static Thunk<Cursor> createLazyCursor(final String name,
                                                 final Point hotspot32,
                                                 final Point hotspot16) {
        // Memoized so the image is loaded once, on first use, and the toolkit is queried only
        // then.
        return Memoize.memoizeLazy(new Thunk<Cursor>() {
            @Override public final Cursor get() {
                final Dimension best = Toolkit.getDefaultToolkit().getBestCursorSize(32, 32);
                // Uses the 32-pixel image (suffix "32.gif") whenever the platform's best cursor
                // size is wider than 16, otherwise the 16-pixel ".gif" with its own hotspot.
                return (best.width > 16) ? loadCursor(name + "32.gif", hotspot32)
                        : loadCursor(name + ".gif", hotspot16);
            }
        });
    }

    /**
     * Load a single cursor of name name from the EditLiveEditorKit class resources
     *
     * @param name      the name of the cursor image
     * @param hotspot   the position of the hotspot
     * @return          the new Cursor
     */
    public static Cursor loadCursor(String name, Point hotspot) {
        Toolkit tk = Toolkit.getDefaultToolkit();
        // Images resolve relative to EditLiveEditorKit's package, under "images/".
        Image img = tk.createImage(EditLiveEditorKit.class.getResource("images/" + name));
        return tk.createCustomCursor(img, hotspot, name);
    }
}
