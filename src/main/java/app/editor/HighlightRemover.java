/*
 * Removes a misspelt word's painted highlight from the text component's highlighter; the word's
 * remove and release methods run it.
 */
package app.editor;

final class HighlightRemover extends ThunkAction {
	private SpellCheckEngine.MisspeltWord highlight;

	HighlightRemover(SpellCheckEngine.MisspeltWord highlight) {
		this.highlight = highlight;
	}

	public void run() {
		// A null tag means no highlight was painted, and a null component means the engine was
		// uninstalled, so there is nothing to remove.
		if ((highlight.highlightTag != null)
				&& (highlight.owner().component != null)
				&& (highlight.owner().component.getHighlighter() != null)) {
			highlight.owner().component.getHighlighter().removeHighlight(highlight.highlightTag);
		}
	}
}
