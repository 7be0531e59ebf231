/*
 * Wraps one spelling session and the SpellCheckEngine built for it, and forwards most EditableText
 * calls to that engine. The static create returns a Mapper, so the session is supplied later; each
 * apply call builds a new checker that shares the given editor, operation manager, tokenizer
 * factory and ignored-word list. Checking pauses with stop, which disables the engine and clears
 * highlights, and restarts with resume, which re-enables it and rechecks the whole document. The
 * enabled flag controls whether the suspender pauses checking and whether recheckAll does any
 * work.
 */
package app.editor;

import com.lorvoria.editlive.common.EditorController;
import com.lorvoria.editlive.java2.editor.operation.OperationManager;
import com.lorvoria.editlive.spelling.SpellChecker;

import java.awt.Point;

import javax.swing.JPopupMenu;
import javax.swing.text.JTextComponent;

/**
 * Spell checking tied to a live editor. It holds the spelling session and the ignored words, plus
 * a SpellCheckEngine that installs on text components and draws highlights.
 */
public final class BackgroundSpellChecker implements EditableText{
    private final Mapper<String, Tokenizer> tokenizerFactory;
    private final IgnoredWordList ignoredWords;
    private final SpellCheckEngine engine;
    private final SpellChecker spellChecker;
    /**
     * Mirrors the flag last given to the engine, at construction or through setEnabled.
     */
    private boolean enabled;
    /**
     * Runs a thunk with checking paused. The resume call sits in finally, so the engine is
     * re-enabled and the document rechecked even when the thunk throws. Both overloads differ only
     * in the thunk type they accept.
     */
    private final Runner suspender = new Runner() {
        @Override
        public <T> T run(final Thunk<T> thunk) {
            BackgroundSpellChecker.this.stop();
            try {
                return thunk.get();
            } finally {
                BackgroundSpellChecker.this.resume();
            }
        }

        @Override
        public <T, X extends Throwable> T run(final ThrowingThunkMapper<T, X> fn) throws X {
            BackgroundSpellChecker.this.stop();
            try {
                return fn.get();
            } finally {
                BackgroundSpellChecker.this.resume();
            }
        }
    };

    /**
     * No checker exists until the returned Mapper is applied to a session; each application makes
     * a separate instance with its own engine.
     */
    public static Mapper<SpellChecker, EditableText> create(final EditorController editor, final OperationManager operationManager, final boolean enabled, final Mapper<String, Tokenizer> tokenizerFactory, final IgnoredWordList ignoredWords) {
        return new Mapper<SpellChecker, EditableText>() {
            @Override
            public EditableText apply(final SpellChecker spellChecker) {
                return new BackgroundSpellChecker(spellChecker, editor, operationManager, enabled, tokenizerFactory, ignoredWords);
            }
        };
    }

    private BackgroundSpellChecker(final SpellChecker session, final EditorController editor, final OperationManager operationManager, final boolean enabled, final Mapper<String, Tokenizer> tokenizerFactory, final IgnoredWordList ignoredWords) {
        this.tokenizerFactory = tokenizerFactory;
        this.ignoredWords = ignoredWords;
        this.enabled = enabled;
        this.spellChecker = session;
        // The engine gets the editor's event broadcaster and the starting enabled flag; later
        // changes reach it only through setEnabled.
        this.engine = SpellCheckEngine.create(session, this.ignoredWords, editor, operationManager, this.enabled, editor.eventBroadcaster, tokenizerFactory);
    }

    @Override
    public Runner getSuspender() {
        // While disabled, an immediate runner is returned, so suspended work runs without the stop
        // and resume pair and triggers no recheck.
        if (this.enabled) return this.suspender;
        else return ImmediateRunner.getInstance();
    }

    @Override
    public boolean isEnabled() {
        return this.enabled;
    }

    @Override
    public Maybe<SpellChecker> getSpellChecker() {
        return Maybe.some(this.spellChecker);
    }

    @Override
    public Maybe<SpellingIterator> getSpellingIterator(final String text) {
        // Each call builds a fresh word checker from offset 0, so callers never share iteration
        // state.
        return Maybe.some(this.engine.createWordChecker(text, 0));
    }

    @Override
    public IgnoredWordList getIgnoredWords() {
        return this.ignoredWords;
    }

    @Override
    public Mapper<String, Tokenizer> getTokenizerFactory() {
        return tokenizerFactory;
    }

    @Override
    public void showContextMenu(final JTextComponent comp, final JPopupMenu popup, final int start, final int end, final String text, final String prev, final String next) {
        this.engine.populateMenu(comp, popup, start, end, text, prev, next);
    }

    @Override
    public void cleanup() {
        // Checking is disabled before the engine detaches.
        this.engine.disable();
        this.engine.detach();
    }

    @Override
    public void addComponent(final JTextComponent component) {
        Checks.nonNull(component);
        this.engine.install(component);
    }

    @Override
    public void removeComponent(final JTextComponent component) {
        Checks.nonNull(component);
        this.engine.uninstall(component);
    }

    @Override
    public void stop() {
        // Pairs with resume; between the two calls no highlights remain on screen.
        this.engine.disable();
        this.engine.clearHighlights();
    }

    @Override
    public void start() {
        // Only clears highlights. It neither enables the engine nor starts a recheck.
        this.engine.clearHighlights();
    }

    @Override
    public void resume() {
        this.engine.enable();
        this.engine.recheckDocument();
    }

    @Override
    public boolean hasMisspellingAt(JTextComponent component, Point location) {
        return this.engine.hasErrorAt(component, location);
    }

    @Override
    public void recheckAll() {
        // A no-op while disabled.
        if (this.enabled) {
            this.engine.recheckDocument();
        }
    }

    @Override
    public void setEnabled(final boolean enabled) {
        // The engine is switched first, and the field then records the same value for getSuspender
        // and recheckAll.
        this.engine.setCheckingEnabled(enabled);
        this.enabled = enabled;
    }

    @Override
    public void addWord(String word) {
        // The word goes to the session, not to the ignored-word list, which holds only words
        // skipped for the current checker.
        this.spellChecker.addWord(word);
    }
}
