/*
 * Mapper that lowercases a Token's toString text, using the default locale's rules.
 */
package app.editor;

public final class Lowercase {
    public static final Mapper<Token, String> lowercase = new Mapper<Token, String>() {
        public String apply(Token t) {
            return t.toString().toLowerCase();
        }
    };
}
