/*
 * Holds two parser functions that build a clx or tlx dictionary from a stream.
 * DictionaryLoader.parseStream applies them and turns any exception from a constructor into an
 * empty result.
 */
package app.editor;

import java.io.InputStream;

public final class DictionaryParsers {

	public static ThrowingFunction<InputStream, DictionarySource, Exception> clxParser =
	new ThrowingFunction() {
		public DictionarySource apply(Object in) throws Exception {
			return new ClxDictionary((InputStream) in);
		}};

	public static ThrowingFunction<InputStream, DictionarySource, Exception> tlxParser =
	new ThrowingFunction() {
		public DictionarySource apply(Object in) throws Exception {
			return new TlxDictionary((InputStream) in);
		}};
}
