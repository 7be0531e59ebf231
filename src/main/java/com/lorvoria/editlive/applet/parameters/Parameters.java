/*
 * Reads the page's parameters by name, as strings, as string arrays split by a separator pattern,
 * or as booleans, with optional defaults.
 */
package com.lorvoria.editlive.applet.parameters;

/**
 * The page's parameters, read by name.
 */
public interface Parameters {
    boolean exists(String key);

    String get(String key);

    String getOr(String key, String defaultValue);

    String[] getArray(String key);

    String[] getArray(String key, String separatorRegex);

    boolean getBoolean(String key);

    boolean getBoolean(String key, boolean defaultValue);
}
