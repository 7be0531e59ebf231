/*
 * Enumerates four cleanup modes as plain constants with no behaviour.
 */
package app.editor;

public enum CleanupMode {
    CLEAN, PLAIN_TEXT, MERGE_EMBEDDED_STYLES, MERGE_INLINE_STYLES
}
