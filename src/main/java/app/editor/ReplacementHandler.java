/*
 * Casts the accepted value to a String and has the AutoCorrector replace the pending word with it.
 */
package app.editor;

final class ReplacementHandler extends ValueConsumer
{
	ReplacementHandler(SuggestionHandler sh)
	{
		pending = sh;
	}

	@Override public final void accept(Object v)
	{
		String corrected = (String) v;
		this.pending.outer.autoCorrector.replaceWord(pending.wordStart, pending.word, corrected);
	}

	private SuggestionHandler pending;
}
