/*
 * Gives each tracked change a display color. When a configured color pair is present, the
 * operation's kind chooses between its two colors. Otherwise the operation's author is looked up
 * in a per-instance map. A new author takes the next of the seven palette colors, so the eighth
 * distinct author gets the first color again.
 */
package com.lorvoria.editlive.java2.editor.operation;

import app.editor.Maybe;
import app.editor.Thunk;

import java.awt.Color;
import java.util.HashMap;
import java.util.Map;

public final class AuthorColorPalette {
    
    /**
     * The seven colors are shared by every instance, but each instance keeps its own index and
     * map, so two palettes hand out the same sequence independently.
     */
    private static Color[] PALETTE = new Color[] {
            	   new Color(0xDD, 0x2D, 0x32),
            	   new Color(0x33, 0x66, 0xFF),
                                                 new Color(0x4E, 0xE2, 0x57),
                                                 new Color(0x67, 0x11, 0xFF),
                                                 new Color(0xFE, 0xA7, 0x46),
                                                 new Color(0x86, 0x53, 0x57),
                                                 new Color(0xA2, 0xBD, 0x90) };

    private final Map<String, Color> colorsByAuthor = new HashMap<String, Color>();

    private int nextColorIndex;
    
    /**
     * Removals take the pair's background color, and every other operation takes its foreground.
     */
    static public Color selectColor(Operation op, ColorPair pair) {
        if (op instanceof RemoveOperation) {
            return pair.background;
        } else {
            return pair.foreground;
        }
    }
    
    /**
     * The author fallback sits in a thunk, so the palette is consulted only when colorMaybe is
     * empty, and a configured pair never uses up a palette slot.
     */
    public final Color getColor(final Operation op, final Maybe<ColorPair> colorMaybe) {
        return colorMaybe.fold(new OperationColorSelector(op), new Thunk<Color>() {
            @Override
            public final Color get() {
                return colorForAuthor(op.getAuthor());
            }
        });
    }
    
    public final Color colorForAuthor(final String author) {
        // HashMap accepts a null key, so operations with no author share one color.
        Color color = colorsByAuthor.get(author);
        if (color == null) {
            AuthorColorPalette palette = this;
            Color paletteColour = PALETTE[palette.nextColorIndex];
            palette.nextColorIndex++;
            // Wraps the index, so from 6 the color at 6 is handed out and the index drops back to
            // 0.
            if (palette.nextColorIndex >= PALETTE.length) {
                palette.nextColorIndex = 0;
            }
            color = paletteColour;
            colorsByAuthor.put(author, color);
        }
        return color;
    }
}
