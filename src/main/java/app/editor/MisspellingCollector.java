/*
 * Receives the spans found by a full-document check and passes each one to the engine's
 * addMisspelling, which then updates or adds a highlight.
 */
package app.editor;

import java.util.Collection;
import java.util.List;

final class MisspellingCollector extends ValueConsumer {
	private SpellCheckEngine engine;
	private Collection existing;

	MisspellingCollector(SpellCheckEngine owner, Collection previousHighlights) {
		engine = owner;
		this.existing = previousHighlights;
	}

	public final void accept(final Object rawTextSpans) {
		final List<TextSpan> newSpellings = (List<TextSpan>) rawTextSpans;

		for (final TextSpan tag : newSpellings) {
			String spelling = tag.getText();
			int offset = tag.getStart();

			// Any offset of zero or more passes, so the overlap and end tests decide only for
			// negative offsets.
			if (in(offset) || offset >= 0 || -1 > (offset + spelling.length()))
				engine.addMisspelling(spelling, offset);
		}
	}

	private boolean in(int offset) {
		return Predicates.anyMatch(new OffsetWithinFilter(offset), existing);
	}
}
