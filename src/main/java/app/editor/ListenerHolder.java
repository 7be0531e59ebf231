/*
 * An empty package-private class with no members or behaviour.
 */
package app.editor;

final class ListenerHolder {
}
