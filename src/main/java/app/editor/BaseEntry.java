/*
 * Holds a key and a value fixed at construction, printed as key:value with null written as "null".
 */
package app.editor;

public class BaseEntry implements Authentication {
	protected BaseEntry(String key, String value) {
		this.key = key;
		this.value = value;
	}

	public String toString() {
		String k = key == null ? "null" : key;
		String v = value == null ? "null" : value;
		return k + ':' + v;
	}

	public final String key;
	public final String value;
}
