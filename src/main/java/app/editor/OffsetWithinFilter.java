/*
 * Tests whether an offset lies in a misspelt word, both ends inclusive: a word at 10 of length 4
 * matches offsets 10 to 14.
 */
package app.editor;

final class OffsetWithinFilter implements Mapper<SpellCheckEngine.MisspeltWord, Boolean> {
	private int offset;

	OffsetWithinFilter(int offset) {
		this.offset = offset;
	}

	public final Boolean apply(final SpellCheckEngine.MisspeltWord n) {
		return n.getStart() <= offset && n.getStart() + n.getCurrentLength() >= offset;
	}
}
