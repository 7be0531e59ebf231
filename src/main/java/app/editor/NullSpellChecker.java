/*
 * Stands in for a spell checker when none is present, through the single shared INSTANCE. Queries
 * report nothing: it is never enabled, finds no misspellings, and returns empty Maybe values.
 * Mutators either do nothing or log at debug level.
 */
package app.editor;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.spelling.SpellChecker;

import java.awt.Point;

import javax.swing.JPopupMenu;
import javax.swing.text.JTextComponent;

public final class NullSpellChecker implements EditableText {
    private NullSpellChecker() {
    }

    /**
     * The private constructor makes this the only instance.
     */
    public static final EditableText INSTANCE = new NullSpellChecker();

    private static final Log log = LogFactory.getLog(NullSpellChecker.class);

    @Override
    public Runner getSuspender() {
        // Suspended work runs at once, because there is nothing to pause.
        return ImmediateRunner.getInstance();
    }

    @Override
    public boolean isEnabled() {
        return false;
    }

    @Override
    public void addComponent(final JTextComponent textComponent) {

    }

    @Override
    public void removeComponent(final JTextComponent textComponent) {

    }

    @Override
    public void start() {

    }

    @Override
    public boolean hasMisspellingAt(final JTextComponent component, final Point location) {
        return false;
    }

    @Override
    public void recheckAll() {
        log.debug("recheckAll called, but no background checker present.");
    }

    @Override
    public void setEnabled(final boolean enabled) {
        log.debug("setEnabled called, but no background checker present.");
    }

    @Override
    public void addWord(String word) {
        log.debug("addWords called, but no background checker present.");
    }

    @Override
    public Maybe<SpellChecker> getSpellChecker() {
        log.debug("getPropSellingSession called, but no background checker present.");
        return Maybe.empty();
    }

    @Override
    public Maybe<SpellingIterator> getSpellingIterator(final String text) {
        log.debug("getSpellingIterator called, but no background checker present.");
        return Maybe.empty();
    }

    @Override
    public IgnoredWordList getIgnoredWords() {
        // A new empty list is returned on each call, so words added to it are not kept anywhere.
        return new IgnoredWordList();
    }

    @Override
    public Mapper<String, Tokenizer> getTokenizerFactory() {
        // Callers that tokenize still get a working factory, the regex-based one.
        return TokenizerFactory.regexFactory;
    }

    @Override
    public void showContextMenu(JTextComponent comp, JPopupMenu popup, int start, int end, String text, String prev, String next) {
        
    }

    @Override
    public void cleanup() {}

    @Override
    public void stop() {
        log.debug("stop called, but no background checker present.");
    }

    @Override
    public void resume() {
        log.debug("resume called, but no background checker present.");
    }
}
