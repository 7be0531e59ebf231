package app.editor;

/**
 * A token.
 */
public final class Token {
    /**
     * Private so every Token goes through parse, which never builds one from null or an empty
     * string.
     */
    private Token(String value) {
        this.value = value;
    }

    /**
     * Returns the token as a String.
     *
     * @return the token as a String.
     */
    @Override
    public final String toString() {
        return value;
    }

    /**
     * Gets a token's hash code.
     *
     * @return the token's hash code.
     */
    @Override
    public final int hashCode() {
        // Consistent with equals, since both depend only on the wrapped string.
        return value.hashCode();
    }

    private static Equality<Token> equalizer = new Equality<Token>() {
        @Override
        public final boolean isEqual(Token a, Token b) {
            // Both tokens are non-null here, and their values are never null because parse rejects
            // null.
            return a.value.equals(b.value);
        }
    };

    /**
     * Gets if another object is the same as this one.
     *
     * @param o the object to compare
     * @return true if the object is the same as this one, false if not.
     */
    @Override
    public final boolean equals(Object o) {
        return ((o instanceof Token) && equalizer.isEqual(this, (Token) o));
    }

    /**
     * Attempts to parse a token from a string.
     *
     * @param s the string (might not be a token).
     * @return the token it contains, if it's a valid token, none if it's not.
     */
    public static Maybe<Token> parse(String s) {
        // Both null and "" yield none; a string of only spaces is still accepted as a token.
        if ((s != null) && !s.equals("")) {
            return Maybe.some(new Token(s));
        } else {
            return Maybe.empty();
        }
    }

    /**
     * A mapping function that attempts to parse a string as a token.
     */
    public static final Mapper<String, Maybe<Token>> parser = new Mapper<String, Maybe<Token>>() {
        public final Maybe<Token> apply(String a) {
            return parse(a);
        }
    };

    private final String value;
}
