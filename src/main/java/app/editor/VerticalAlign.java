/*
 * Three vertical alignment positions: top, middle and bottom.
 */
package app.editor;

public enum VerticalAlign {
    TOP,
    MIDDLE,
    BOTTOM;
}
