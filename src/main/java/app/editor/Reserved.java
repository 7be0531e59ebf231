/*
 * Declares an empty public class with no members or behaviour.
 */
package app.editor;

public final class Reserved {
}
