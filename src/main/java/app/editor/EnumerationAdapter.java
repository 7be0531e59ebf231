package app.editor;

import java.util.Enumeration;
import java.util.Iterator;

/**
 * A helper class for getting an Enumeration from an Iterable
 * 
 */

public final class EnumerationAdapter {
	public static <T>  Enumeration<T>  toEnumeration( final Iterable<T> collection) {
		// The iterator is taken once, so the enumeration can be walked only a single time.
		final Iterator<T> iters = collection.iterator();
			return new Enumeration<T>(){

			public boolean hasMoreElements() {				
			    return iters.hasNext();
			}

			public T nextElement() {
				return iters.next();
			}
		};
	}
}
