/*
 * A map that holds values through weak references, with keys kept sorted in a TreeMap, so keys
 * must be mutually comparable and non-null. Each reference carries its key and is registered with
 * a queue. expungeStale drains that queue and drops each entry only if it still maps to that same
 * reference, so a newer put under the same key survives. get, put, remove, values and
 * containsValue expunge first. size, isEmpty, containsKey and keySet do not, so they can still
 * count entries whose values were collected. entrySet and putAll throw
 * UnsupportedOperationException.
 */
package app.editor;

import java.lang.ref.Reference;
import java.lang.ref.ReferenceQueue;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

public final class WeakValueMap<K, V> implements Map<K, V> {
	
	/**
	 * Remembers its key so a queued reference can find and remove its own entry.
	 */
	public final static class KeyedWeakReference<X, Y> extends WeakReference<Y> {
		private final X key;
		public KeyedWeakReference(X x, Y y, ReferenceQueue<Y> rq) {
			super(y, rq);
			this.key = x;
		}
		
		public X getKey() {
			return key;
		}
	}
	
	private Map<K, KeyedWeakReference<K, V>> entries = new TreeMap<K, KeyedWeakReference<K,V>>();
	private final ReferenceQueue<V> queue = new ReferenceQueue<V>();
	
	private synchronized void expungeStale() {
		Reference<? extends V> ref = queue.poll();
		for (; ref != null; ref = queue.poll()) {
			KeyedWeakReference<K,V> keyRef = (KeyedWeakReference<K,V>) ref;
			// The two-argument remove deletes the entry only while it still holds this exact
			// reference.
			entries.remove(keyRef.getKey(), keyRef);
		}
	}
	
	@Override
	public void clear() {
		entries.clear();		
	}

	@Override
	public boolean containsKey(Object key) {
		return entries.containsKey(key);
	}

	@Override
	public boolean containsValue(Object value) {
		expungeStale();
		for (Object o : values()) {
			if ((o != null && o.equals(value)) || (o == value)) {
				return true;				
			}
		}
		return false;
	}

	@Override
	public Set<java.util.Map.Entry<K, V>> entrySet() {
		throw new UnsupportedOperationException("EntrySet is not supported here");
	}

	private static Object referentOf(WeakReference ref) {
    	return ref == null ? null : ref.get();
    }

	@Override
	public V get(Object key) {
		expungeStale();
		// Null both for a missing key and for a value that was collected.
		return (V) referentOf(entries.get(key));
	}

	@Override
	public boolean isEmpty() {
		return entries.isEmpty();
	}

	@Override
	public Set<K> keySet() {
		return entries.keySet();
	}

	@Override
	public V put(K key, V value) {
		expungeStale();
		// Returns the previous value if it is still alive, otherwise null.
		return (V) referentOf(entries.put(key, new KeyedWeakReference<K,V>(key, value, queue)));
	}

	@Override
	public void putAll(Map<? extends K, ? extends V> t) {
		throw new UnsupportedOperationException("Cannot put all here");
	}

	@Override
	public V remove(Object key) {
		expungeStale();
		KeyedWeakReference<K,V> ref = entries.remove(key);
		if (ref == null) {
			return null;
		} else {
			V data = ref.get();
			// Clearing the removed reference drops its hold on the value.
			ref.clear();
			return data;
		}		
	}

	@Override
	public int size() {
		return entries.size();
	}

	@Override
	public Collection<V> values() {
		expungeStale();
		List<V> vals = new ArrayList<V>(entries.size());
		for (KeyedWeakReference<K,V> ref : entries.values()) {
			// Collected values are skipped, so the list can be shorter than size().
			V val = ref.get();
			if (val != null) {
				vals.add(val);
			}
		}
		return vals;
	}
}
