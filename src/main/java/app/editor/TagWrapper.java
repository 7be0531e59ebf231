/*
 * Wraps a tag name in angle brackets, e.g. "math" becomes "<math>".
 */
package app.editor;

final class TagWrapper implements Mapper<String, String> {
	
	@Override
	public String apply(String tagName) {
		return "<" + tagName + '>';
	}
}
