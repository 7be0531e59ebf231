package com.lorvoria.editlive.java2.editor;

import java.awt.CardLayout;
import java.awt.Component;

import javax.swing.JPanel;

/**
 * Simplifies usage of CardLayout.
 */
public final class CardSwitcher<T extends Enum<T>> {

    /**
     * Cards are keyed by the enum constant's name(). Showing a constant that was never added
     * leaves the current card showing.
     */
    private final CardLayout layout;

    private final JPanel panel;

    public CardSwitcher() {
        layout = new CardLayout();
        panel = new JPanel(layout);
    }

    /**
     * The panel to place in the UI. Cards are added to it.
     */
    public final Component getComponent() {
        return panel;
    }

    /**
    * Add a card.  The card is identified by the name of the given enum constant.
    */
    public final void addCard(final Component card, final T layoutName) {
        panel.add(card, layoutName.name());
    }

    public final void showCard(final T cardId) {
        layout.show(panel, cardId.name());
    }
}
