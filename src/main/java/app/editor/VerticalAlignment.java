package app.editor;

/**
 * Where a table cell places its content vertically.
 */
public enum VerticalAlignment {
    TOP,
    MIDDLE,
    BOTTOM
}
