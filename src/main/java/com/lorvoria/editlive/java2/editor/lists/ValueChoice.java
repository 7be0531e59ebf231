package com.lorvoria.editlive.java2.editor.lists;

import app.editor.Maybe;
import app.editor.ThrowingConsumer;
import app.editor.ThunkAction;

/**
 * A value the user chose for a list setting, or the choice to have none.
 */
public final class ValueChoice<T> {

    private final Maybe<T> value;

    private ValueChoice(Maybe<T> value) {
        this.value = value;
    }

    public static <T> ValueChoice<T> of(Maybe<T> value) {
        return new ValueChoice<T>(value);
    }

    /** @return the chosen value, or empty when none was chosen. */
    public Maybe<T> getStartValues() {
        return value;
    }

    /**
     * Acts on the chosen value, or runs the other action when none was chosen.
     */
    public <X extends Throwable> void ifPresentOrElse(ThrowingConsumer<T, X> present, ThunkAction absent) throws X {
        if (value.isPresent()) {
            present.accept(value.get());
        } else {
            absent.getEditorState();
        }
    }
}
