/*
 * Declares an empty final class with no members.
 */
package app.editor;

public final class OEmbedFetcher {
}
