package app.editor;

import java.util.Locale;

/**
 * Utilities to convert between integers
 * and the lowercase alpha and roman equivalents as frequently
 * seen in outlined and nested lists.
 *
 */
public final class Numerals {

	/**
	 * Converts the given integer to a column label compatible with
	 * lowercase alpha numbering, using 'a' for 1.
	 *
	 * @param n Integer to convert to a label
	 */
	public static String toColumnLabel(int n) {
		// Example: 27 gives "aa", 28 gives "ab", 52 gives "az" because 52 % 26 is 0, and 53 gives
		// "ba". Numbers below 1 do not give letters.
		return (n > 26) ?
				((n % 26 == 0) ?
						toColumnLabel(n / 26 - 1) + 'z' :  // z zz zzz ...
						toColumnLabel(n / 26) + toColumnLabel(n % 26)) : // aa ab ...
			String.valueOf((char) ('a' + n - 1));
	}

	/** Inverse of toColumnLabel(int). */
	public static int fromColumnLabel(String s) {
		// The input is lower-cased first, so upper-case labels parse the same way.
		s = s.toLowerCase(Locale.ROOT);
		if (s.length() == 0) {
			// An empty label is treated as 1, the same as "a".
			return 1;
		} else if (s.length() == 1) {
			return 1 + s.charAt(0) - 'a';
		} else {
			int n = 0;
			for (int i = 0; i < s.length(); i++) {
				// The rightmost letter counts 1 and each letter further left counts 26 times more.
				// "az" gives 26*1 + 1*26 = 52.
				n += fromColumnLabel(String.valueOf(s.charAt(s.length() - 1 - i))) * ((int) Math.pow(26, i));
			}
			return n;
		}
	}

	/** Mutable helper class for generating roman numerals. */
	static final class RomanBuilder {
		// the numeral built so far
		String text = "";
		// the value still to be converted
		int remaining;

		private RomanBuilder() {}

		/**
		 * Appends the symbol for the given base as often as it fits, then the symbols
		 * for 0.9, 0.5 and 0.4 times the base where they fit.
		 */
		public final void appendSymbols(int base, String[] symbols) {
			// With base 10 the limits are 9, 5 and 4, so 14 gives "x" and then "iv". The int casts
			// keep 0.9*100 at exactly 90.
			appendRepeats(base, symbols[0]);
			appendIfFits((int) (0.9 * base), symbols[1]);
			appendIfFits((int) (0.5 * base), symbols[2]);
			appendIfFits((int) (0.4 * base), symbols[3]);
		}

		public final void appendRepeats(int base, String rule) {
			if (remaining >= base) {
				int ratio = remaining / base; // as many as fit
				remaining = remaining % base; // leaving the rest
				text = text + repeat(ratio, rule);
			}
		}

		private void appendIfFits(int limit, String rule) {
			if (remaining >= limit) { // at least limit
				remaining = remaining - limit; // rest
				text = text + rule;
			}
		}

		private static String repeat(int nTimes, String rule) {
			StringBuilder sb = new StringBuilder(rule.length() * nTimes);
			for (int i = 0; i < nTimes; i++) {
				sb.append(rule);
			}
			return sb.toString();
		}
	}

	/**
	 * Returns a lowercase roman numeral label for the given number (for example, i ii iii iv v vi vii viii ix x
	 * etc). Numbers below 1 give the empty string.
	 *
	 * @param n the number to convert into a text representation
	 *
	 * @return a roman-numeral-like representation of the given number
	 */
	public static String toRoman(int n) {
		RomanBuilder builder = new RomanBuilder();
		builder.remaining = n;
		// Example: 1994 gives "m", then "cm" (94 left), then "xc" (4 left), then "iv", giving
		// "mcmxciv". Zero or negative input gives "".
		builder.appendSymbols(1000, new String[]{"m", "cm", "d", "cd"});
		builder.appendSymbols(100, new String[]{"c", "xc", "l", "xl"});
		builder.appendSymbols(10, new String[]{"x", "ix", "v", "iv"});
		builder.appendRepeats(1, "i");
		return builder.text;
	}

	/**
	 * Returns the integer value for roman numerals like those produced by the {@link #toRoman} method.
	 *
	 * @param roman a roman-numeral-like representation of an integer
	 *
	 * @return the integer value of the given roman numerals
	 *
	 * @throws IllegalArgumentException if the given roman numeral representation is unparsable.
	 */
	public static int fromRoman(String roman) {
		// Parsing is case-insensitive. An empty string gives 0.
		StringBuffer buffer = new StringBuffer(roman.toLowerCase(Locale.ROOT));
		final int before = 0;
		int n = before;
		boolean throwException = false;
		try {
			// n=1*count(I)+4*count(IV)+5*count(V)+9*count(IX)+10*count(X)
			//+40*count(XL)+50*count(L)+90*count(XC)+100*count(C)+400*count(CD)
			//+500*count(D)+900*count(CM)+1000*count(M)
			n += consumeRepeated(buffer, 'm', 1000);
			// Each pair is tried before the single symbol it starts with, so "cm" is not read as
			// "c".
			n += consumeSubtractive(buffer, 'c', 'm', 900);

			n += consumeSingle(buffer, 'd', 500);

			n += consumeSubtractive(buffer, 'c', 'd', 400);

			n += consumeRepeated(buffer, 'c', 100);

			n += consumeSubtractive(buffer, 'x', 'c', 90);

			n += consumeSingle(buffer, 'l', 50);

			n += consumeSubtractive(buffer, 'x', 'l', 40);

			n += consumeRepeated(buffer, 'x', 10);

			n += consumeSubtractive(buffer, 'i', 'x', 9);

			n += consumeSingle(buffer, 'v', 5);

			n += consumeSubtractive(buffer, 'i', 'v', 4);

			n += consumeRepeated(buffer, 'i', 1);

		} catch (IllegalArgumentException e) {
			throwException = true;
		}
		// Any characters left over mean the input was out of order or not a numeral. "ic" is
		// rejected this way.
		if (throwException || buffer.length() > 0) {
			throw new IllegalArgumentException(roman + " is not a parsable roman numeral");
		}
		return n;
	}

	private static int consumeSingle(StringBuffer buffer, char symbol, int n) {
		if (buffer.length() > 0) {
			char c = buffer.charAt(0);
			if (c == symbol) {
				buffer.deleteCharAt(0);
				return n;
			}
		}
		return 0;
	}

	// Consumes leading repeats of the symbol; more than three repeats are rejected.
	private static int consumeRepeated(StringBuffer buffer, final char symbol, final int base) {
		int occurrencesOfC = 0;
		while (buffer.length() > 0 && (buffer.charAt(0) == symbol)) {
			buffer.deleteCharAt(0);
			occurrencesOfC = occurrencesOfC + base;
		}

		// Four or more repeats, such as "iiii", are rejected.
		boolean throwException = (occurrencesOfC > 3 * base);
		if (throwException) {
			throw new IllegalArgumentException();
		}
		return occurrencesOfC;
	}

	// Consumes a leading subtractive pair such as "cd".
	private static int consumeSubtractive(final StringBuffer buffer, final char subtract,
			final char minuend, final int base) {
		// Both characters must be present and in order. Only the first occurrence is consumed.
		if (buffer.length() > 1 && buffer.charAt(0) == subtract && buffer.charAt(1) == minuend) {
			buffer.delete(0, 2);
			return base;
		}
		return 0;
	}

}
