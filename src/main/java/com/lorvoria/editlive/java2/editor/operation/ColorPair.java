package com.lorvoria.editlive.java2.editor.operation;

import app.editor.BiMapper;

import java.awt.Color;

/**
 * The two colours tracked changes are shown in: the foreground for changes, the background for
 * removals.
 */
public final class ColorPair {

    /**
     * The first argument becomes the foreground and the second the background.
     */
    public static final BiMapper<Color, Color, ColorPair> FACTORY = new BiMapper<Color, Color, ColorPair>() {
        @Override
        public ColorPair apply(Color foreground, Color background) {
            return new ColorPair(foreground, background);
        }
    };

    public final Color foreground;
    public final Color background;

    public ColorPair(Color foreground, Color background) {
        this.foreground = foreground;
        this.background = background;
    }
}
