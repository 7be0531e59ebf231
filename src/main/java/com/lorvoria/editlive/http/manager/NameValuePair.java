/*
 * Immutable name and value pair, used by HttpManager for headers and form fields, and compared by
 * value over both strings.
 */
package com.lorvoria.editlive.http.manager;

import app.editor.ArgumentCheck;

public final class NameValuePair {
    public NameValuePair(String name, String value) {
        // equals and hashCode call methods on both fields without null checks, so they depend on
        // these checks rejecting null at construction.
        ArgumentCheck.requireNonNull(name);
        ArgumentCheck.requireNonNull(value);
        this.name = name;
        this.value = value;
    }

    public final String getName() {
        return name;
    }

    public final String getValue() {
        return value;
    }

    public final boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        NameValuePair that = (NameValuePair) o;

        if (!name.equals(that.name)) return false;
        if (!value.equals(that.value)) return false;

        return true;
    }

    public final int hashCode() {
        int result;
        result = name.hashCode();
        result = 31 * result + value.hashCode();
        return result;
    }

    private final String name;
    private final String value;
}
