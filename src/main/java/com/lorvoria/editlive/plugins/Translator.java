package com.lorvoria.editlive.plugins;

import app.editor.ResourceStrings;

/**
 * Reads a plugin's numbered strings from the ELJStrings bundle that sits beside its owner class,
 * as ResourceStrings does for the editor's own strings.
 */
public final class Translator {

    private final Class<?> owner;

    public Translator(Class<?> owner) {
        this.owner = owner;
    }

    public String getString(int id) {
        // The bundle is found relative to the owner class, so it must sit in the owner's package.
        return ResourceStrings.getString(id, owner);
    }

    public String getString(int id, String... values) {
        // The values fill the placeholders of string id, in order.
        return ResourceStrings.getFormatted(id, values, owner);
    }
}
