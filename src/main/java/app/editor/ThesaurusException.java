package app.editor;

/**
 * Raised when a thesaurus file cannot be opened as a thesaurus.
 */
public final class ThesaurusException extends Exception {
}
