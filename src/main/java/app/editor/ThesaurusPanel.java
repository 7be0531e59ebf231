/*
 * ThesaurusPanel renders a word and its lookup results into a white panel and reports chosen
 * words. display clears the panel, refreshes the navigation buttons from the given history, and
 * adds a header row for the word. It then adds one row per SynonymLookup result. Each real result
 * gets its definition, an insert button and a nested list of its own lookup results. Insert
 * buttons dispatch words through selectionNotifier, which is built with ListenerInvoker and
 * receives listeners from addWordListener. Clicking a result label pushes it onto the shared
 * history and redisplays, and the navigation bar calls back into display through
 * navigationHandler.
 */
package app.editor;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.UIManager;
import javax.swing.border.Border;

/**
  * {@link ThesaurusPanel} is a GUI representation of a {@link ThesaurusView}
  *
  */
public final class ThesaurusPanel implements ThesaurusView {

    private final JPanel wordsPanel;
    private final SearchTextUpdater searchSetter;
    private final NavigationBar navigationPanel;
    private final ValueNotifier<Mapper<ThesaurusWord, Unit>, ThesaurusWord> selectionNotifier = ValueNotifier.create(new ListenerInvoker());
    /**
     * Field initializers run before the constructor body, so this handler already exists when it
     * is passed to NavigationBar.
     */
    private BiValueConsumer<ThesaurusWord, NavigationHistory> navigationHandler = new BiValueConsumer<ThesaurusWord, NavigationHistory>() {
        public void accept(ThesaurusWord thesaurusWord, NavigationHistory history) {
            display(thesaurusWord, history);
        }
    };

    public ThesaurusPanel(SearchTextUpdater searchSetter) {
        this.searchSetter = searchSetter;
        this.wordsPanel = new JPanel();
        this.wordsPanel.setBackground(Color.WHITE);
        this.navigationPanel = new NavigationBar(searchSetter, navigationHandler);
    }

    /**
     * Every call rebuilds the whole panel and runs one lookup for the word plus one more for each
     * real result.
     */
    public final void display(ThesaurusWord word, NavigationHistory history) {
        wordsPanel.removeAll();
        wordsPanel.setLayout(new BoxLayout(wordsPanel, BoxLayout.PAGE_AXIS));

        // The navigation buttons are refreshed even when the word has null text.
        navigationPanel.updateButtons(history);

        // A word with null text gets no rows; getWord and the lookups below would need its text.
        if (!word.isNull()) {
            JPanel wordsContainer = wordsPanel;

            ActionListener insertListener = new ActionListener() {
                public void actionPerformed(ActionEvent event) {
                    // The header word is dispatched unchanged, including any parenthesised
                    // definition in its text.
                    selectionNotifier.dispatch(word);
                }
            };

            final ThesaurusWord head = word;

            JPanel listItem = new JPanel();
            listItem.setLayout(new BorderLayout());
            listItem.setBackground(UIManager.getColor("TextField.background"));
            Border insetBorder = BorderFactory.createEmptyBorder(0, 0, 10, 5);
            Border lineBorder = BorderFactory.createMatteBorder(0, 0, 1, 0, Color.DARK_GRAY);
            // The outer empty border leaves 10 pixels below and 5 to the right, and the inner
            // matte border draws a 1-pixel dark gray line under the header.
            listItem.setBorder(BorderFactory.createCompoundBorder(insetBorder, lineBorder));

            JLabel label = ComponentFactory.newLabel(head.getWord());
            Fonts.applySizedRegularFont(label, 22);

            listItem.add(label, BorderLayout.LINE_START);
            listItem.add(WordButtonFactory.createButton(insertListener, "insertThisWord"), BorderLayout.LINE_END);

            // The width is fixed at 450 while the natural height is kept. Capping the maximum size
            // at the preferred size stops BoxLayout from stretching the row.
            listItem.setPreferredSize(new Dimension(450, listItem.getPreferredSize().height));
            listItem.setMaximumSize(listItem.getPreferredSize());

            wordsContainer.add(listItem);

            // For an input not marked exact, these come from lookupWords and are marked exact, so
            // the nested lookup below goes to lookupSynonyms.
            for (final ThesaurusWord synonym : SynonymLookup.lookup(word)) {
                GridBagConstraints constraints = new GridBagConstraints();
                constraints.anchor = GridBagConstraints.LINE_START;

                JPanel panel = new JPanel(new GridBagLayout());
                panel.setBackground(UIManager.getColor("TextField.background"));

                JLabel synonymLabel = ComponentFactory.newLabel(synonym.getWord());
                Fonts.applySizedRegularFont(synonymLabel, 16);

                constraints.gridwidth = 1;
                constraints.weighty = 0;
                constraints.fill = GridBagConstraints.NONE;
                panel.add(synonymLabel, constraints);
                
                // The placeholder row keeps only its label, with no link, definition, button or
                // nested list.
                if (!synonym.toString().equals(SynonymLookup.noResultsText)) {

                    synonymLabel.addMouseListener(new HoverLinkListener(synonymLabel, synonym.getWord(), ""));
                    // Every row's handler shares the same history object, so a click pushes onto
                    // the history that the navigation bar was built from.
                    synonymLabel.addMouseListener(new WordMouseHandler(this, searchSetter, synonym, history));

                    JLabel definition = ComponentFactory.newLabel(synonym.getDefinition());
                    Fonts.applySizedLightFont(definition, 13);

                    // The definition sits 10 pixels to the right of the label and 2 pixels lower.
                    constraints.insets = new Insets(2, 10, 0, 0);
                    panel.add(definition, constraints);

                    JButton button = WordButtonFactory.createButton(new ActionListener() {
                        public void actionPerformed(ActionEvent e) {
                            selectionNotifier.dispatch(synonym);
                        }
                    }, "insertWord");

                    // REMAINDER ends the first grid row after the button. gridwidth is still
                    // REMAINDER when the nested list is added, so the list spans a full second
                    // row.
                    constraints.gridwidth = GridBagConstraints.REMAINDER;
                    constraints.anchor = GridBagConstraints.LINE_END;
                    constraints.insets = new Insets(0, 0, 0, 5);
                    panel.add(button, constraints);

                    List<ThesaurusWord> subSynonyms = SynonymLookup.lookup(synonym);

                    SynonymListPanel synonymPanel = new SynonymListPanel(this, searchSetter, history);
                    synonymPanel.addWordLabels(subSynonyms);

                    // One constraints object is reused; GridBagLayout copies it on each add, but
                    // every field left from the previous add carries over unless reset here.
                    constraints.insets = new Insets(0, 0, 0, 0);
                    constraints.weighty = 1;
                    constraints.fill = GridBagConstraints.VERTICAL;
                    constraints.anchor = GridBagConstraints.LINE_START;
                    panel.add(synonymPanel, constraints);
                }

                // The maximum is capped at the preferred size so the vertical BoxLayout does not
                // stretch the row.
                panel.setMaximumSize(panel.getPreferredSize());
                wordsPanel.add(panel);
            }
        }

        wordsPanel.updateUI();
    }

    public final JComponent getWordsPanel() {
        return wordsPanel;
    }

    public final JComponent getNavigationPanel() {
        return navigationPanel;
    }

    public final JComponent getSpacerPanel() {
        // A new zero-size panel is returned on each call.
        JPanel spacerPanel = new JPanel();
        spacerPanel.setPreferredSize(new Dimension(0, 0));
        return spacerPanel;
    }

    public final void addWordListener(Acceptor<ThesaurusWord> listener) {
        selectionNotifier.add(listener);
    }
}
