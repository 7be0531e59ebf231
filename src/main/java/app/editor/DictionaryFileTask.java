/*
 * Wraps a parsed dictionary in a FileEntry under its entry name and logs which file is loading.
 */
package app.editor;

final class DictionaryFileTask implements Mapper {
	private String name;
	DictionaryFileTask(String name) { this.name = name; }
	public Logged<?> apply(Object dictionarySource) {
		return Logged.withMessage(new FileEntry(name, (DictionarySource) dictionarySource),
				"Loading dictionary file: " + name);
	}
}
