/*
 * Reads the useTemporaryParagraphs system property: unset, blank, or any value other than "false"
 * in any case enables the feature.
 */
package app.editor;

public final class ParagraphSettings {

	public static boolean isTemporaryParagraphsEnabled() {
		String temporaryParagraphsFlag = System.getProperty("useTemporaryParagraphs");

		if (temporaryParagraphsFlag != null && !temporaryParagraphsFlag.trim().isEmpty()) {
			return !"false".equalsIgnoreCase(temporaryParagraphsFlag);
		}
		return true;
	}
}
