/*
 * Turns one value into an attribute string that is appended inside an HTML tag.
 */
package app.editor;

public interface AttributeMaker {
   String make(String value);
}
