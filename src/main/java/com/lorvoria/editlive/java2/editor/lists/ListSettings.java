/*
 * Immutable bundle of an optional list style, start and item value options and a ClassItem, built
 * only through the static of factory.
 */
package com.lorvoria.editlive.java2.editor.lists;

import app.editor.ClassItem;
import app.editor.Maybe;

public final class ListSettings
{
    public final Maybe<ListStyle> types;
    public final OptionalValue<Integer> startValues;
    public final OptionalValue<Integer> itemValues;
    public final ClassItem callback;

    private ListSettings(Maybe<ListStyle> types, OptionalValue<Integer> startValues,
                         OptionalValue<Integer> itemValues, ClassItem callback)
    {
        this.types = types;
        this.startValues = startValues;
        this.itemValues = itemValues;
        this.callback = callback;
    }

    /**
     * Stores the arguments as given, without checks.
     */
    public static ListSettings of(Maybe<ListStyle> types, OptionalValue<Integer> startValues,
                                  OptionalValue<Integer> itemValues, ClassItem callback)
    {
        return new ListSettings(types, startValues, itemValues, callback);
    }
}
