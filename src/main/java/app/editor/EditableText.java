/*
 * Defines the operations editor code uses for spelling. It is implemented by the live
 * BackgroundSpellChecker and by the no-op NullSpellChecker, so callers never test whether a
 * session exists. The methods that return Maybe let the no-op version report that no session or
 * iterator is available. Cleanup comes from Cleanable.
 */
package app.editor;

import com.lorvoria.editlive.spelling.SpellChecker;

import java.awt.Point;

import javax.swing.JPopupMenu;
import javax.swing.text.JTextComponent;

public interface EditableText extends Cleanable {

    public Runner getSuspender();

    boolean isEnabled();

    void addComponent(final JTextComponent textComponent);

    void removeComponent(final JTextComponent textComponent);

    void start();

    boolean hasMisspellingAt(final JTextComponent component, final Point location);

    void recheckAll();

    void setEnabled(final boolean enabled);

    void addWord(String word);

    void resume();

    void stop();

    Maybe<SpellChecker> getSpellChecker();

    Maybe<SpellingIterator> getSpellingIterator(final String text);

    IgnoredWordList getIgnoredWords();

    Mapper<String, Tokenizer> getTokenizerFactory();

    void showContextMenu(final JTextComponent comp, final JPopupMenu popup, final int start, final int end, final String text, final String prev, final String next);
}
