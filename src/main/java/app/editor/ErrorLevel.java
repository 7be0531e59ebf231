/*
 * Issue severities; SettingsLoader maps each to a config key that sets its state.
 */
package app.editor;

public enum ErrorLevel {
    ERROR,
    WARNING,
    MANUAL,
}
