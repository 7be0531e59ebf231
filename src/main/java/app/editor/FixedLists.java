/*
 * Returns fixed-size lists backed by arrays. An element can be replaced with set, but add and
 * remove throw.
 */
package app.editor;

import java.util.Arrays;
import java.util.List;

public final class FixedLists {
	public static <A> List<A> listOf(A a, A b) {
		return Arrays.asList(a, b);
	}

	public static <A> List<A> listOf(A a, A b, A c) {
		return Arrays.asList(a, b, c);
	}

	public static <A> List<A> listOf(A a, A b, A c, A d) {
		return Arrays.asList(a, b, c, d);
	}
}
