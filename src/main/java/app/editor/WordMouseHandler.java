package app.editor;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
  * MouseListener that propagates actions and updates text fields, lists and history when the user clicks on a link.
  *
  */
public final class WordMouseHandler extends MouseAdapter {

    private final ThesaurusView view;
    private final SearchTextUpdater searchSetter;
    private final ThesaurusWord word;
    private final NavigationHistory history;

    public WordMouseHandler(ThesaurusView view,
                            SearchTextUpdater searchSetter,
                            ThesaurusWord word,
                            NavigationHistory history) {
        this.view = view;
        this.searchSetter = searchSetter;
        this.word = word;
        this.history = history;
    }

    /**
     * The word is pushed before display, so the navigation buttons reflect the new entry. Any
     * forward entries are dropped. The search field is updated last, to the word part only.
     */
    public final void mouseClicked(MouseEvent e) {
        history.push(word);
        view.display(word, history);
        searchSetter.update(word);
    }
}
