package com.lorvoria.editlive.view.style;

/**
 * Responsible for managing styles inside an HTML document, including styles
 * that are only applied temporarily.
 */
public interface StyleManager {
    /**
     * Adds the declaration <code>property: value;</code> as a temporary style.
     *
     * @param property the style to add
     * @param value the value to add
     */
    void addTemporaryStyle(String property, String value);

    /**
     * Notify the manager that styles may have changed
     */
    void notifyOfStyleChanges();

    /**
     * Notify the manager that styles may have changed for elements in this range
     */
    void notifyOfStyleChanges(int start, int end);
}
