/*
 * Wraps an int known to be zero or more. ofNonNegative is the only public way to build one, and it
 * returns empty for negatives: -1 gives empty, while 0 gives a value.
 */
package app.editor;

public final class NonNegativeInt {
	private final int value;
	private NonNegativeInt(final int value) {
		this.value = value;
	}

	public int getValue() {
		return value;
	}

	public static Maybe<NonNegativeInt> ofNonNegative(int value) {
		if (value >= 0) return Maybe.some(new NonNegativeInt(value));
		else return Maybe.empty();
	}

	public static final Mapper<NonNegativeInt, Integer> TO_INT = new Mapper<NonNegativeInt, Integer>() {
		@Override
		public Integer apply(final NonNegativeInt nonNegativeInt) {
			return nonNegativeInt.getValue();
		}
	};

	@Override
	public boolean equals(Object o) {
		final NonNegativeInt that = (NonNegativeInt) o;
		return this.value == that.value;
	}

	@Override
	public int hashCode() {
		// The int itself serves as the hash, since equal wrappers hold the same int.
		return value;
	}
}
