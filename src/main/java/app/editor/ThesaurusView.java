/*
 * ThesaurusView lets the dialog display words with their history, fetch panels to place, and
 * register listeners for chosen words.
 */
package app.editor;

import javax.swing.JComponent;

public interface ThesaurusView {

    void display(ThesaurusWord word, NavigationHistory history);

    JComponent getWordsPanel();

    JComponent getNavigationPanel();

    JComponent getSpacerPanel();

    void addWordListener(Acceptor<ThesaurusWord> thesaurusWordAcceptor);

}
