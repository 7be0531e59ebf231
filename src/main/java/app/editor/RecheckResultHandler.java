/*
 * Compares the highlights already in a rechecked range with the newly found spans, then passes the
 * changes to a SpellUpdateTask run through Dispatch.
 */
package app.editor;

import java.util.List;

final class RecheckResultHandler extends ValueConsumer {

	final SpellCheckEngine engine;
	private List misspellings;
	private Maybe callback;
	final List highlightsAfter;

	RecheckResultHandler(SpellCheckEngine engine, List incomingHighlights, Maybe callback, final List highlightsAfter) {
		this.engine = engine;
		misspellings = incomingHighlights;
		this.callback = callback;
		this.highlightsAfter = highlightsAfter;
	}

	public final void accept(Object rawSpellings) {
		try {
			final List<TextSpan> spellings = (List<TextSpan>) rawSpellings;
			final ListDifference difference;
			// The engine's match function pairs spans only on the same start, length and word, so
			// onlyInSecond holds the newly found misspellings.
			difference = ListDifference.difference(misspellings, spellings, engine.matchFunction);

			final Mapper<Integer, List<TextSpan>> mapF = new Mapper<Integer, List<TextSpan>>() {
				public final List<TextSpan> apply(final Integer n) {
					return Lists.filter(new WordRangeFilter(n), difference.onlyInSecond);
				}
			};
			List fallback = difference.onlyInSecond;
			// When the callback holds a number, the new spans are filtered by WordRangeFilter on
			// that number; otherwise the unfiltered onlyInSecond list is used.
			final List onlyInSecond = (List) callback.mapOr(mapF, fallback);

			Dispatch.awaitValue(new SpellUpdateTask(this, onlyInSecond, difference));
		}
		catch (OutOfMemoryError e) {
			engine.handleOutOfMemory();
			return;
		}
	}
}
