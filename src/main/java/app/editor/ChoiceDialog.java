/*
 * Returns a deferred source that, on each subscribe, builds a modal dialog listing the given
 * options as CardTabPanel tabs. Each option supplies a holder whose component becomes a card and
 * whose payload is the possible result. The holder of the currently visible card decides what is
 * validated and what onChoose receives. A close validator checks that payload and can show a
 * warning, and the OK listener hands the payload to onChoose.
 */
package app.editor;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;

import javax.swing.JDialog;
import javax.swing.JOptionPane;

public final class ChoiceDialog {
    private final CardTabPanel content;

    private ChoiceDialog(CardTabPanel cards) {
        this.content = cards;
    }

    public static <T> AsyncSource<T> create(
            final Component component,
            final String title,
            final List<ChoiceOption<T>> options,
            final String initialCard,
            final Mapper<T, Boolean> validator,
            final boolean warn) {
            ArgumentCheck.requireNonNull(component);
        // Nothing is built until subscribe is called, and each subscription builds a fresh dialog.
        return new AsyncSource<T>() { @Override
        public final void subscribe(
                final Mapper<T, Unit> onChoose) {
            JDialog d = ComponentFactory.newDialog(component);
            d.setTitle(title);

            CardTabPanel content = new CardTabPanel();
            ChoiceDialog choiceDialog = new ChoiceDialog(content);
            for (ChoiceOption<T> option : options) {
                // The option's description doubles as the card name, so descriptions must differ
                // between options. initialCard must match one of them for a tab to start selected.
                choiceDialog.content.addCard(
                        option.icon, option.title, option.description,
                        option.option.getComponent());
            }
            choiceDialog.content.showCard(initialCard);
            d.add(content, BorderLayout.CENTER);
            DialogButtonPanel panel = new DialogButtonPanel(d);
            d.add(panel.buildDefaultPanel(), BorderLayout.SOUTH);
            ComponentSetup.makeModal(d);
            // The minimum size comes from the layout before packing. The fixed 710 by 600 size set
            // after pack then replaces the packed size.
            d.setMinimumSize(d.getLayout().minimumLayoutSize(d));
            d.pack();
            d.setSize(710, 600);
            ComponentFactory.centerDialog(d);

            final List<ComponentHolder<T>> components = Lists.mapList(
                    new Mapper<ChoiceOption<T>, ComponentHolder<T>>() {
                        @Override
                        public final ComponentHolder<T> apply(
                                final ChoiceOption<T> opt) {
                            return opt.option;
                        }
                    }, options);
            panel.addValidator(new CloseValidator() {
                @Override
                public final boolean canClose(JDialog dialog) {
                    // The validator is applied to the visible card's payload. With no visible
                    // card, the fallback of true lets the dialog close.
                    boolean canClose = selectedPayload(components)
                            .mapOr(validator, true);
                    if (!canClose && warn) {
                        JOptionPane.showMessageDialog(
                                dialog, ResourceStrings.getString(1691),
                                ResourceStrings.getString(68),
                                JOptionPane.ERROR_MESSAGE);
                    }
                    return canClose;
                }
            });
            panel.addOkListener(new ActionListener() {
                @Override
                public final void actionPerformed(ActionEvent ae) {
                    // Runs onChoose once for the selected payload, or not at all when no card is
                    // visible.
                    for (T t : selectedPayload(components)) {
                        onChoose.apply(t);
                    }
                }
            });
            d.setVisible(true);
        }};
    }

    private static <T> Maybe<T> selectedPayload(
            List<ComponentHolder<T>> holders) {
        for (ComponentHolder<T> holder : holders) {
            // CardLayout keeps only the shown card visible, so the first visible holder component
            // is the one on screen; holders are checked in option order.
            if (holder.getComponent().isVisible()) {
                return Maybe.some(holder.getPayload());
            }
        }
        return Maybe.empty();
    }
}
