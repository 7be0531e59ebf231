/*
 * Binds one operation to AuthorColorPalette.selectColor as a Mapper, so a configured color pair
 * resolves to that operation's color.
 */
package com.lorvoria.editlive.java2.editor.operation;

import app.editor.Mapper;

import java.awt.Color;

final class OperationColorSelector implements Mapper<ColorPair, Color> {

    private Operation op;
    
    OperationColorSelector(Operation op) {
        this.op = op;
    }

    @Override
    public final Color apply(final ColorPair color) {
        return AuthorColorPalette.selectColor(op, color);
    }        
}
