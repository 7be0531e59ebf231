/*
 * Shows thesaurus words as a row of labels that wraps onto new lines. Each label gets a hover
 * effect and a click handler, and every click handler shares the view, search updater and history
 * passed to the constructor.
 */
package app.editor;

import java.awt.Color;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.UIManager;

public final class SynonymListPanel extends JPanel {

    private final ThesaurusView thesaurusView;
    private final SearchTextUpdater searchTextUpdater;
    private final NavigationHistory navigationHistory;

    public SynonymListPanel(ThesaurusView thesaurusView, SearchTextUpdater searchTextUpdater, NavigationHistory navigationHistory) {
        this.thesaurusView = thesaurusView;
        this.searchTextUpdater = searchTextUpdater;
        this.navigationHistory = navigationHistory;

        // WrappingFlowLayout places labels left to right and starts a new row once a label would
        // pass its fixed width of 450 pixels.
        setLayout(new WrappingFlowLayout());
        setBackground(UIManager.getColor("TextField.background"));
        setBorder(BorderFactory.createCompoundBorder(
                BorderFactory.createMatteBorder(1, 0, 0, 0, Color.LIGHT_GRAY),
                BorderFactory.createEmptyBorder(4,0,3,0)
        ));
    }

    public final void addWordLabels(List<ThesaurusWord> thesaurusWordList) {
        for (final ThesaurusWord w : thesaurusWordList) {
            String text = w.getWord();
            // Every word except the last gets a trailing comma, so the labels read "a, b, c". The
            // comma is kept apart from the word so the hover listener can colour only the word.
            String suffix = w.equals(thesaurusWordList.get(thesaurusWordList.size() - 1)) ? "" : ",";
            JLabel wordLabel = ComponentFactory.newLabel(text + suffix);
            // A 5-pixel right gap separates each word from the one after it.
            wordLabel.setBorder(BorderFactory.createEmptyBorder(0,0,0,5));

            wordLabel.addMouseListener(new HoverLinkListener(wordLabel, text, suffix));

            // Click the word
            wordLabel.addMouseListener(new WordMouseHandler(thesaurusView, searchTextUpdater, w, navigationHistory));

            add(wordLabel);
        }
    }
}
