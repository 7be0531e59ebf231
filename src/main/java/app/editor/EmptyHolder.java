/*
 * Declares a package-private final class with no members or behaviour.
 */
package app.editor;

final class EmptyHolder {}
