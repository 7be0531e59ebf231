/*
 * An empty final class that declares no fields, methods or constructors.
 */
package app.editor;

public final class ConstantsHolder {
}
