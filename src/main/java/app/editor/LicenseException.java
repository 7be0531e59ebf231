package app.editor;

/**
 * Raised when the thesaurus licence held in LicenseStore is missing, wrong or expired.
 */
public final class LicenseException extends Exception {
}
