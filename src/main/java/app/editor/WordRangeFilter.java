/*
 * True when the offset lies outside a span, ends inclusive: for a span at 5 of length 3, only
 * offsets 5 to 8 give false.
 */
package app.editor;

final class WordRangeFilter implements Mapper {
	private Integer offset;

	WordRangeFilter(Integer offset) {
		this.offset = offset;
	}

	public final Object apply(final Object n) {
		final TextSpan tag = ((TextSpan) n);
		final int start = tag.getStart();
		return offset.intValue() < start
				|| offset.intValue() > (start + tag.getLength());
	}
}
