package app.editor;

/**
 * Raised inside SuggestionEngine when its dictionaries cannot be used.
 */
final class InvalidRulesException extends Exception {
}
