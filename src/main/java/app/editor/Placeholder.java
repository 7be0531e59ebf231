/*
 * Declares an empty final class with no fields or methods.
 */
package app.editor;

public final class Placeholder {
}
