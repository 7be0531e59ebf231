/*
 * Holds one spelling hit: its offsets, raw word, status and suggestions, all filled by a subclass.
 * next and ignoreAndNext give the following hit; SpellingNavigator returns itself refilled, or
 * null when no error remains.
 */
package app.editor;

/**
 * Information about a single spelling query
 */
public abstract class SpellingResult {

    public int start;

    public int end;

    protected String word;

    protected Maybe<WordStatus> status;

    protected Maybe<String> suggestions;

    public final String getWord() {
        return this.word;
    }

    public final Maybe<WordStatus> getStatus() {
        return this.status;
    }

    public abstract SpellingResult next();

    public abstract SpellingResult ignoreAndNext();

    public final Maybe<String> getSuggestions() {
        return this.suggestions;
    }

}
