/*
 * Advances the received SpellingIterator with findNext and, through ifPresent, passes its
 * suggestions to a ReplacementHandler that reads wordStart and word from here.
 */
package app.editor;

final class SuggestionHandler extends ValueConsumer
{
	SuggestionHandler(CorrectionTask ct, int start, String word)
	{
		outer = ct;
		wordStart = start;
		this.word = word;
	}

	@Override public final void accept(Object v)
	{
		SpellingIterator si = (SpellingIterator) v;
		si.findNext();
		si.getSuggestions().ifPresent(new ReplacementHandler(this));
	}
	
	final CorrectionTask outer;
	final int wordStart;
	final String word;
}
