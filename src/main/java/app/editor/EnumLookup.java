/*
 * Lookup from each constant of an enum to a value, held in an EnumMap copied from the map a
 * factory builds. pairByOrdinal pairs two enums' constants in declaration order, and fromFunction
 * fills every key by applying a function.
 */
package app.editor;

import java.util.Collection;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public final class EnumLookup<K extends Enum<K>, V> {
	private final EnumMap<K, V> map;

	private EnumLookup(Map<K, V> map) {
		// Copying a non-EnumMap that is empty throws IllegalArgumentException, which fromFunction
		// hits for an enum with no constants.
		this.map = new EnumMap<K, V>(map);
	}

	public final V get(final K key) {
		return map.get(key);
	}

	/**
	 * The method reference reads map at call time, so it works although field initializers run
	 * before the constructor body assigns map.
	 */
	public final Mapper<K, V> asFunction = this::get;

	public final Collection<V> values() {
		return map.values();
	}

	public static <A extends Enum<A>, B extends Enum<B>> EnumLookup<A, B> pairByOrdinal(Class<A> keyType, Class<B> valType) {
		EnumSet<A> keys = EnumSet.allOf(keyType);
		EnumSet<B> values = EnumSet.allOf(valType);

		EnumMap<A, B> map = new EnumMap<A, B>(keyType);
		Iterator<A> keyIterator = keys.iterator();
		Iterator<B> valIterator = values.iterator();

		// Stops at the shorter enum: with three keys and two values, the third key stays unmapped
		// and get returns null for it.
		while (keyIterator.hasNext() && valIterator.hasNext())
      map.put(keyIterator.next(), valIterator.next());

		return new EnumLookup(map);
	}

	public static <A extends Enum<A>, B> EnumLookup<A, B> fromFunction(Class<A> keyType, Mapper<A, B> func) {
		EnumSet<A> keys = EnumSet.allOf(keyType);
		Map<A, B> map = new HashMap<A, B>();

		// A function that returns null stores null for that key.
		for (A k: keys)
			map.put(k, func.apply(k));

		return new EnumLookup(map);
	}
}
