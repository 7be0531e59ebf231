/*
 * Declares an empty final class with no members and no behavior.
 */
package app.editor;

public final class PluginStub {
}
