/*
 * Marks an item as required or optional.
 */
package app.editor;

public enum Priority {
    MANDATORY,
    OPTIONAL,
}
