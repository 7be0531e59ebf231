package app.editor;

/**
 * Whether or not a particular word has a misspelling.
 */
public enum WordStatus { CORRECT, DOUBLE, MISSPELLED }
