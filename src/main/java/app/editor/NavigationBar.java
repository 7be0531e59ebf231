/*
 * NavigationBar builds back and forward arrow buttons for a navigation history and rebuilds them
 * on every updateButtons call. Each button moves the history one step and passes the new word,
 * with the same history object, to the word-chosen callback. It then writes that word into the
 * search text. Each button's icon and enabled state come from whether the history is at its start
 * or its end.
 */
package app.editor;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JPanel;

/**
  * JPanel that renders forward and backwards buttons as well as the associated action listeners.
  *
  */
public final class NavigationBar extends JPanel {

    private final SearchTextUpdater searchSetter;
    private final BiValueConsumer<ThesaurusWord, NavigationHistory> onWordChosen;

    public NavigationBar(SearchTextUpdater searchSetter, BiValueConsumer<ThesaurusWord, NavigationHistory> onWordChosen) {
        this.onWordChosen = onWordChosen;
        this.searchSetter = searchSetter;
    }


    public final void updateButtons(final NavigationHistory history) {
        // The old buttons are removed first; without this, every call would append two more
        // buttons.
        removeAll();

        ActionListener previousListener = new ActionListener() {
            public void actionPerformed(ActionEvent event) {
                // previous() throws at the start of the history, so this listener depends on the
                // back button being disabled there.
                ThesaurusWord word = history.previous();
                onWordChosen.accept(word, history);
                searchSetter.update(word);
            }
        };
        ActionListener nextListener = new ActionListener() {
            public void actionPerformed(ActionEvent event) {
                ThesaurusWord word = history.next();
                onWordChosen.accept(word, history);
                searchSetter.update(word);
            }
        };

        // The listeners capture the history object itself, so later pushes are seen by these
        // buttons until the next rebuild.
        add(createArrowButton("arrow-left" , !history.isAtStart(), previousListener));
        add(createArrowButton("arrow-right", !history.isAtEnd()  , nextListener    ));

        updateUI();
    }

    private JButton createArrowButton(String name, boolean enabled, ActionListener actionListener) {
        final JButton button = ComponentFactory.newButton();
        // For example, name "arrow-left" while disabled selects "arrow-left-disabled.png" in the
        // same images folder.
        final String imageName = enabled ? "/com/lorvoria/editlive/java2/editor/images/" + name + ".png"
                : "/com/lorvoria/editlive/java2/editor/images/" + name + "-disabled.png";
        button.setIcon(new ImageIcon(getClass().getResource(imageName)));
        button.addActionListener(actionListener);
        button.setPreferredSize(new Dimension(20, 22));
        button.setEnabled(enabled);
        return button;
    }
}
