/*
 * Scans a string with one combined regex and reports only word matches. hasNext searches from
 * searchFrom, skips e-mail, www and URL matches, and caches its result until next consumes it.
 * getOffset gives the start of the last word found, and setOffset moves where the next search
 * begins.
 */
package app.editor;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Tokenizer that returns the word matches of a regular expression,
 * skipping e-mail addresses and URLs.
 */
public final class RegexTokenizer implements Tokenizer {
	
	private Matcher matcher;
	private boolean found;
	private String match;
	private int matchStart;
	
	private int searchFrom;
	private boolean needsFind;
	
	private RegexTokenizer(String str) {
		String emailString = "(?:[a-zA-Z0-9]|~|\\||\\{|\\}|`|_|\\^|\\?|=|/|-|\\+|\\*|'|&|%|\\$|#|!|\\.)+@[a-zA-Z0-9]+(?:\\.[a-zA-Z0-9]+)+";
		String idnaString = "www(?:\\.(?:\\p{L}\\p{M}*(?:')?)*(?:\\p{L}\\p{M}*)+)+";
		String urlString = "(?:http(?:s)?|ftp)://(?:[a-zA-Z0-9]|~|\\||\\{|\\}|`|_|\\^|\\?|=|/|-|\\+|\\*|'|&|%|\\$|#|!|\\.)+(?:\\.[a-zA-Z0-9]|~|\\||\\{|\\}|`|_|\\^|\\?|=|/|-|\\+|\\*|'|&|%|\\$|#|!|\\.+)*(?:/[a-zA-Z0-9]*(?:\\.[a-zA-Z0-9]*)*)*";
		String wordString = "(?:\\p{L}\\p{M}*\\.){2,}|(?:\\p{L}\\p{M}*(?:')?)*(?:\\p{L}\\p{M}*)+"; 
		
		String completePattern = emailString + '|' + idnaString + '|' + urlString + '|' + "(" + wordString + ")";

		matcher = Pattern.compile(completePattern).matcher(str);

		matchStart = 0;
		searchFrom = 0;
		needsFind = true;
		
	}
	
	public static RegexTokenizer create(String str) {
		return new RegexTokenizer(str);
	}
	
	public final int getOffset() {
		return matchStart;
	}
	
	public final void setOffset(int offset) {
		this.searchFrom = offset;
	}

	public final String next() {
		needsFind = true;
		return match;
	}
	
	public final boolean hasNext() {
		// Calling hasNext again before next returns the cached result, so an offset set with
		// setOffset is used only after next.
		if (needsFind) {
			for (;;) {
				found = this.matcher.find(searchFrom);
				if (found) {
					match = matcher.group(1);
					
					if (match == null)
						// a captured url/email; not useful
						searchFrom = matcher.end();
					else {

						matchStart= matcher.start();
						searchFrom = matcher.end();
						break;
					}
				}
				else {
					match = "";
					break;
				}
			}
		}
		
		needsFind = false;
		return found;
	}

	
}
