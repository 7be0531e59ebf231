/*
 * Contract for objects that report whether they are currently active.
 */
package app.editor;

public interface Activatable {
    boolean isActive();
}
