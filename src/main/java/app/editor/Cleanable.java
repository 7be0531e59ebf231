/*
 * Defines a single cleanup() method that takes no arguments and returns nothing.
 */
package app.editor;

public interface Cleanable {
    void cleanup();
}
