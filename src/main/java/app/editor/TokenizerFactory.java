/*
 * Creates tokenizers for an input string, either a RegexTokenizer or a UrlAwareTokenizer, through
 * static methods or through two Mapper constants that call those methods.
 */
package app.editor;

public final class TokenizerFactory {

	public static Tokenizer createRegexTokenizer(String input) {
		return RegexTokenizer.create(input);
	}
	
	public static Tokenizer createWordTokenizer(String input) {
		return UrlAwareTokenizer.create(input);
	}
	
	public static Mapper<String, Tokenizer> regexFactory = new Mapper<String, Tokenizer> () {
		public Tokenizer apply(String input) {
			return createRegexTokenizer(input);
		}
	};
	
	public static Mapper<String, Tokenizer> wordFactory = new Mapper<String, Tokenizer> () {
		public Tokenizer apply(String input) {
			return createWordTokenizer(input);
		}
	};
	
}
