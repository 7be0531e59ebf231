/*
 * Produces display strings for a check's priority, standard, severity and criterion. All text
 * comes from a translator except the two WCAG level names, which are fixed literals. Each method
 * switches over its enum and throws IllegalArgumentException for a constant it does not cover.
 */
package app.editor;

import com.lorvoria.editlive.plugins.Translator;

public final class CheckLabels {

    public static String priorityLabel(Translator trans, Priority priority) {
        switch (priority) {
            case MANDATORY:
                return trans.getString(1314);
            case OPTIONAL:
                return trans.getString(1315);
            default:
                throw new IllegalArgumentException("Unknown priority: " + priority);
        }
    }

    public static String standardLabel(Translator trans, Standard standard) {
        switch (standard) {
            case WCAG_2_A:
                return "WCAG A";
            case WCAG_2_AA:
                return "WCAG AA";
            case SECTION_508:
                return trans.getString(1309);
            default:
                throw new IllegalArgumentException("Unknown standard: " + standard);
        }
    }

    public static String errorTypeLabel(Translator trans, ErrorLevel errorType) {
        switch (errorType) {
            case ERROR:
                return trans.getString(1321);
            case WARNING:
                return trans.getString(1322);
            case MANUAL:
                return trans.getString(1323);
            default:
                throw new IllegalArgumentException("Invalid error type: " + errorType);
        }
    }

    /**
     * WCAG standards format the title with the criterion id, while Section 508 formats it with the
     * mnemonic. When the Maybe holds no mnemonic, '?' takes its place.
     */
    public static String standardTitle(Translator trans, Standard standard, String criterionId, Maybe<Character> mnemonic) {
        switch (standard) {
            case WCAG_2_A:
            case WCAG_2_AA:
                return trans.getString(1243, criterionId);
            case SECTION_508:
                return trans.getString(1371, mnemonic.orValue('?').toString());
            default:
                throw new IllegalArgumentException("Unknown standard: " + standard);
        }
    }

    /**
     * Returns the bare identifier: the criterion id for WCAG, or the mnemonic upper-cased for
     * Section 508. For example, a stored 'b' gives "B", and an empty mnemonic gives the empty
     * string.
     */
    public static String standardName(Standard standard, String criterionId, Maybe<Character> mnemonic) {
        switch (standard) {
            case WCAG_2_A:
            case WCAG_2_AA:
                return criterionId;
            case SECTION_508:
                return mnemonic.mapOr(ToStrings.<Character>toStringFunction(), "").toUpperCase();
            default:
                throw new IllegalArgumentException("Unknown standard: " + standard);
        }
    }
}
