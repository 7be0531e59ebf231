/*
 * Provides static string helpers built on plain character and substring operations, with no
 * regular expressions. Prefix and suffix stripping share one guard routine and pass in the match
 * test and the cut as an Affix callback; the two truncation entry points share truncateTo.
 */
package app.editor;

public final class TextUtils {
	public static String repeat(String string, int n) {
		// An n of zero gives an empty string; a negative n gives a negative capacity, which the
		// StringBuilder constructor rejects with an exception.
		StringBuilder sb = new StringBuilder(string.length() * n);

		for (int i=0; i<n; i++) {
			sb.append(string);
		}

		return sb.toString();
	}

	interface Affix {
		boolean matches();
		String transform();
	}

	private static String stripAffix(String text, final String affix, Affix f) {
		if (text == affix) {
			return "";
		}

		// An empty affix, or one longer than the text, is never stripped.
		if (affix.length() > text.length() || "".equals(affix)) {
			return text;
		}

		if (f.matches()) {
			return f.transform();
		} else {
			return text;
		}
	}

	public static String stripPrefix(final String text, final String prefix) {
		return stripAffix(text, prefix, new Affix() {
			public boolean matches() {
				return text.startsWith(prefix);
			}

			public String transform() {
				return text.substring(prefix.length());
			}
		});
	}

	public static String stripSuffix(final String text, final String suffix) {
		return stripAffix(text, suffix, new Affix() {
			public boolean matches() {
				return text.endsWith(suffix);
			}

			public String transform() {
				return text.substring(0, text.length() - suffix.length());
			}
		});
	}

	public static String stripSurrounding(final String text, final String prefix, final String suffix) {
		// Both affixes are tested on the whole text and then stripped in turn, so they may
		// overlap: "aba" with "ab" and "ba" loses "ab", and the remaining "a" is too short to lose
		// "ba".
		if (text.startsWith(prefix) && text.endsWith(suffix)) {
			return stripSuffix(stripPrefix(text, prefix), suffix);
		} else {
			return text;
		}
	}

	public static String appendIfMissing(final String text, final String suffix) {
		if (text.endsWith(suffix)) {
			return text;
		} else {
			return text + suffix;
		}
	}

	public static String truncateWithEllipsis(String text, int truncateAt) {
		return truncateTo(text, truncateAt, "\u2026");
	}

	public static String truncate(String text) {
		return truncateTo(text, 50, "...");
	}

	/**
	 * The marker counts toward the limit: truncate on a 60-character text keeps 47 characters plus
	 * "...", exactly 50. A limit smaller than the marker returns the text whole.
	 */
	private static String truncateTo(String text, int truncateAt, String overflowIndicator) {
		final int overflowLength = overflowIndicator.length();

		if (truncateAt < overflowLength) {
			return text;
		} else if (text.length() > truncateAt) {
			return text.substring(0, truncateAt - overflowLength) + overflowIndicator;
		} else {
			return text;
		}
	}


	public static boolean isNullOrEmpty(String s) {
		return s == null || isEmpty(s);
	}

	public static boolean isNullOrBlank(String s) {
		// String.trim removes only characters up to U+0020, so a lone non-breaking space does not
		// count as blank here.
		return s == null || isEmpty(s.trim());
	}

	public static boolean isSpaceOrNbsp(char c) {
		return (c == ' ') || (TextUtils.isNbsp(c));
	}

	public static boolean isWhitespaceOrNbsp(char c) {
		return Character.isWhitespace(c) || (TextUtils.isNbsp(c));
	}

	private static boolean isNbsp(char c) {
		return (c == '\u00A0');
	}

	public static int commonPrefixLength(final String s1, final String s2) {
		if (s1 == s2) {
			// They are practically the same object (i.e. reference equal)
			return -1;
		}

		char[] chars1 = s1.toCharArray();
		char[] chars2 = s2.toCharArray();

		// Returns the first index where the strings differ, or -1 when they are equal; for
		// example, "abc" vs "abd" gives 2, and "ab" vs "abc" also gives 2.
		final int minLen = Math.min(chars1.length, chars2.length);

		for (int i=0; i<minLen; i++) {
			if (chars1[i] != chars2[i]) {
				return i;
			}
		}

		// if the strings are the same length they are equal, so return -1,
		// else the shorter one is a prefix of the other and we return the min length
		return chars1.length == chars2.length ? -1 : minLen;
	}

	public static String replaceAll(String s, String oldText, String newText) {
		if (TextUtils.isEmpty(oldText)) {
			return s;
		}

		StringBuilder sb = new StringBuilder(s);
		int cursor;
		// The search resumes after the inserted text, so the replacement is never rescanned:
		// replacing "a" with "aa" in "aa" gives "aaaa" and terminates.
		for (int start = 0; (cursor = sb.indexOf(oldText, start)) >= 0; start = cursor + newText.length()) {
			sb.replace(cursor, cursor + oldText.length(), newText);
		}

		return sb.toString();
	}

	public static int countOccurrences(String text, String pattern) {
		if (TextUtils.isEmpty(pattern) || TextUtils.isEmpty(text)) {
			return 0;
		}

		int count = 0;
		// Every start position is tried, so matches may overlap: "aa" occurs three times in
		// "aaaa". A pattern longer than the text makes end zero or less, and the count stays 0.
		final int end = (text.length() - pattern.length()) + 1;

		for (int i=0; i<end; i++) {
			boolean match = true;
			for (int j=0; j<pattern.length(); j++) {
				if (pattern.charAt(j) != text.charAt(i+j)) {
					match = false;
					break;
				}
			}

			if (match) {
				count++;
			}
		}

		return count;
	}

	public static boolean isEmpty(String s) {
		return s.length() == 0;
	}

	public static int indexOfIgnoreCase(final String pattern, final String text, int fromIndex) {
		for (int i=fromIndex; i<text.length(); i++) {
			if (text.regionMatches(true, i, pattern, 0, pattern.length())) {
				return i;
			}
		}

		return -1;
	}
}
