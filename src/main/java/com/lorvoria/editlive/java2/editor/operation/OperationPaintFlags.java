package com.lorvoria.editlive.java2.editor.operation;

import app.editor.Mapper;

/**
 * Holds {@link Mapper}s that read the paint flags of an {@link Operation}.
 */
public final class OperationPaintFlags {
    
    /**
     * A function that tests whether an operation has a dotted underline.
     * @see Operation#isDottedUnderlinePainted()
     */
    public static final Mapper<Operation, Boolean> DOTTED_UNDERLINE_PAINTED = new Mapper<Operation, Boolean>() {
        // Boxes the operation's dotted-underline flag so it can be used as a Mapper.
        @Override
        public final Boolean apply(Operation op) {
            return op.isDottedUnderlinePainted();
        }
    };

    /**
     * A function that tests whether an operation paints a list item symbol.
     *
     * @see Operation#isListItemSymbolPainted()
     */
    public static final Mapper<Operation, Boolean> LIST_ITEM_SYMBOL_PAINTED = new Mapper<Operation, Boolean>() {
        // Boxes the operation's list-item-symbol flag so it can be used as a Mapper.
        @Override
        public final Boolean apply(Operation op) {
            return op.isListItemSymbolPainted();
        }
    };
    
    
}
