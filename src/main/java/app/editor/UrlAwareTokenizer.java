package app.editor;

import java.util.Arrays;
import java.util.Collection;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Splits text into words, skipping URLs and e-mail addresses.
 */
public final class UrlAwareTokenizer implements Tokenizer {

    private char[] chars;
    private int pos;
    private int tokenStart;
    private int tokenEnd;
    private StringBuffer token;
    private boolean skipped;
    private boolean needsAdvance = true;

    private static Collection<Character> punctuation = Arrays.asList('~', '|', '{', '}', '`', '_', '^', '?', '=', '/', '-', '+', '*', '\'', '&', '%', '$', '#', '!', '.');

    private static Pattern domainPattern = Pattern.compile("^([a-zA-Z0-9]+\\.)+(com|COM|edu|EDU|gov|GOV|us|US|au|AU|info|INFO|org|ORG|net|NET)(/[a-zA-Z0-9]*\\.[a-zA-Z0-9]*)*");
    private static Pattern emailPattern = Pattern.compile("^([a-zA-Z0-9]|~|\\||\\{|\\}|`|_|\\^|\\?|=|/|-|\\+|\\*|'|&|%|\\$|#|!|\\.)+@[a-zA-Z0-9]+(\\.[a-zA-Z0-9]+)+");

    private UrlAwareTokenizer(String text) {
        chars = text.toCharArray();
        token = new StringBuffer();
        pos = 0;
    }

    public static UrlAwareTokenizer create(String text) {
        return new UrlAwareTokenizer(text);
    }

    public final boolean hasNext() {
        if (needsAdvance) {
            scanToken();
            needsAdvance = false;
        }

        return token.length() != 0;
    }

    public final String next() {
        needsAdvance = true;
        return token.toString();
    }

    public final void setOffset(int newOffset) {
        this.pos = newOffset;
    }

    public final int getOffset() {
        return tokenEnd;
    }


    /**
     * Fills token with the next word, recursing past URLs and e-mail addresses so they never come
     * back as tokens.
     */
    private void scanToken() {
        token.setLength(0);

        skipSeparators();

        tokenEnd = pos;
        tokenStart = pos;

        while (hasMore() && currentIsWordChar())
            appendChar();

        // Finds the last index before trailing word punctuation; index 0 is never trimmed, so a
        // one-character token survives.
        int lastPos = token.length() - 1;
        while (lastPos > 0 && isWordPunct(token.charAt(lastPos))) --lastPos;
        // Protocol prefixes keep their colon so the URL check below can still recognise them.
        boolean doDotCheck = !token.toString().equals("ftp:") && !token.toString().equals("http:") && !token.toString().endsWith("https:");
        // trailing punctuation of acronyms such as "U.S." is kept
        if (doDotCheck && (token.length() % 2 != 0 || called()))
            token.setLength(lastPos + 1);
        String tokenString = token.toString();
        
        
        boolean idna = (tokenString.startsWith("www.") && tokenString.length() > 4);
        
        boolean removeProtocolUrl = false;
        if (!idna) {
            removeProtocolUrl = tokenString.startsWith("http:") 
            	|| tokenString.startsWith("https:") 
            	|| tokenString.startsWith("ftp:");
            if (removeProtocolUrl) {
            	// A protocol token counts as a URL only when "//" follows and the character after
            	// it, if any, is not whitespace.
            	boolean doubleSlashAfter = 
            		(pos + 1 < chars.length)
            		&& chars[pos] == '/' && chars[pos + 1] == '/';
            		removeProtocolUrl = doubleSlashAfter 
            			&& (pos + 2 >=chars.length
            				|| isSpace(chars[pos + 2]) == false);
            }
            
        }
        
        boolean removeUrl = idna | removeProtocolUrl;
        if (!removeUrl) {
            Matcher addressMatcher = domainPattern.matcher(tokenString);
            removeUrl = addressMatcher.find();
        }

        // The URL body is consumed into token only to advance pos; the recursive scan then resets
        // token and yields the following word.
        if (removeUrl) {
            tokenStart = pos;
            while (hasMore()) {
                char ch = chars[pos];
                if (Character.isLetterOrDigit(ch) || ch == '.' || ch == '/' || ch == '?' || ch == '#'
                        || ch == '&' || ch == '=' || ch == '%')
                    appendChar();
                else
                    break;
            }
            scanToken();
        } else {
            boolean removeEmail;
            if (chars.length == 0)
                removeEmail = false;
            else {

                int wordEnd;
                // Extends past the current word over punctuation so the whole candidate address,
                // from tokenStart, is tested against emailPattern.
                for (wordEnd = pos; wordEnd < chars.length && (isWordAt(wordEnd) || punctuation.contains(chars[wordEnd])); ++wordEnd) ;
                String emailString = new String(chars, tokenStart, wordEnd - tokenStart);
                Matcher emailMatcher = emailPattern.matcher(emailString);
                if (emailMatcher.find())
                    removeEmail = true;
                else
                    removeEmail = false;
            }

            if (removeEmail) {
                scanToken();
            }
        }

        if (isSuffixTrimmable())
            deleteTail(token, 1);
        else {
            // Requires at least three characters, so the charAt(length - 2) reads are in range;
            // matches two-character punctuation endings such as ." or ),.
            boolean removeSpaced = hasMinLength() && ((token.charAt(token.length() - 1) == '"' && (isClosingPunct(token.charAt(token.length() - 2)) || token.charAt(token.length() - 2) == '*' || token.charAt(token.length() - 2) == '%' || token.charAt(token.length() - 2) == '\'') && token.charAt(token.length() - 2) != '"') || (token.charAt(token.length() - 1) == '\'' && (isClosingPunct(token.charAt(token.length() - 2)) || token.charAt(token.length() - 2) == '*' || token.charAt(token.length() - 2) == '%') && token.charAt(token.length() - 2) != '\'')
                    || (isClosingPunct(token.charAt(token.length() - 1)) && token.charAt(token.length() - 2) == '"' && token.charAt(token.length() - 1) != '"')
                    || isPairedEnd(token.charAt(token.length() - 1), token.charAt(token.length() - 2))
                    || ((isClosingPunct(token.charAt(token.length() - 1)) || token.charAt(token.length() - 1) == '%') && (token.charAt(token.length() - 1) == token.charAt(token.length() - 2))));
            if (removeSpaced) {
                deleteTail(token, 2);
                if (isSuffixTrimmable())
                    deleteTail(token, 1);
            }
        }

        skipSeparators();
    }

    /**
     * Returns false only when characters alternate non-dot, dot, as in "U.S."; assumes even
     * length, since an odd length would index past the end.
     */
    private boolean called() {
        for (int i = 0; i < token.length(); i += 2) {
            if (token.charAt(i) != '.')
                if (token.charAt(i + 1) == '.')
                    continue;
                else
                    return true;
            else
                return true;
        }
        return false;
    }

    private boolean atTokenStart() {
        return skipped || pos == 0;
    }

    private boolean isBoundaryAhead() {
        // False when a token could begin and the next character is not whitespace, so leading
        // punctuation attached to a word is still skipped.
        return !(atTokenStart() && pos < chars.length - 1 && !isSpace(chars[pos + 1]));
    }

    // skips whitespace and punctuation until a character that can start a token
    private void skipSeparators() {
        while (hasMore()) {
            if (isSpace(chars[pos]))
                ;
            else if (chars[pos] != '\'' && chars[pos] != '(' && (isInnerPunct(chars[pos]) || chars[pos] == '%') && isBoundaryAhead())
                ;
            else if (atTokenStart() && !isBoundaryAhead() && (isInnerPunct(chars[pos]) || isDoubleQuote(chars[pos])))
                ;
            else if (!(hasMorePos(pos) && isPairedEnd(chars[pos], chars[pos - 1])) && currentIsWordChar())
                break;

            ++pos;
            // Marks that separators were just skipped, which atTokenStart reads.
            skipped = true;
        }
    }



    private boolean hasMorePos(int pos) {
		return pos - 1 > 0;
	}

	private void appendChar() {
        token.append(chars[pos]);
        ++pos;
        skipped = false;
    }

    /**
     * True when a single trailing punctuation or emphasis mark follows an alphanumeric; with three
     * or more characters the third-last must not be punctuation.
     */
    private boolean isSuffixTrimmable() {
        if (hasMinLength()) {
            return (lastIsPunct() || lastIsEmphasis()) &&
                    secondLastIsAlnum() && !isPunctAt(token.length() - 3);
        } else
            return token.length() > 1 && (lastIsPunct() || lastIsEmphasis()) &&
                    secondLastIsAlnum();
    }

    private boolean hasMinLength() {
        return token.length() > 2;

    }

    private static boolean isPairedEnd(char ch, char previous) {
        return previous == ')'
                && ((isClosingPunct(ch) || ch == '*' || ch == '%') || ch == '\''
                || ch == '^' || ch == '$');
    }

    private static void deleteTail(StringBuffer sb, int size) {
        for (int i = 0; i < size; ++i)
            sb.deleteCharAt(sb.length() - 1);
    }

    private boolean secondLastIsAlnum() {
        return Character.isLetterOrDigit(token.charAt(token.length() - 2));
    }

    private boolean lastIsPunct() {
        return isPunctAt(token.length() - 1);
    }

    private boolean lastIsEmphasis() {
        char ch = token.charAt(token.length() - 1);
        return (ch == '*' || ch == '~' || ch == '\'');
    }

    private boolean isPunctAt(int i) {
        return isClosingPunct(token.charAt(i));
    }

    private boolean currentIsWordChar() {
        return isWordAt(pos);
    }

    private boolean isWordAt(int i) {
        return Character.isLetterOrDigit(chars[i]) || isWordPunct(chars[i]);
    }


    private static boolean isWordPunct(char ch) {
        return (isClosingPunct(ch) || isInnerPunct(ch)
                || ch == '*' || ch == '%');
    }

    private static boolean isInnerPunct(char ch) {
        return ch == '~' || ch == '\'' || ch == '('
                || ch == '@' || ch == '#' || ch == '$' || ch == '^' || ch == '&' || ch == '_' || ch == '+' || ch == '|';
    }

    private static boolean isClosingPunct(char ch) {
        return (ch == ',' || ch == '.' || ch == '?' || ch == '!' || ch == ':' || ch == ';' || isDoubleQuote(ch));
    }

    private static boolean isDoubleQuote(char ch) {
        return ch == '"';
    }
    private static boolean isSpace(char ch) {
        return ch == ' ' || ch == '\t' || ch == '\n' || ch == '\r' || ch == '\f';
    }

    private boolean hasMore() {
        return pos < chars.length;
    }
}
