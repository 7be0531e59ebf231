package app.editor;

import com.lorvoria.editlive.java2.config.ConfigSettings;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

/**
 * The special symbol dialog: one button per symbol, and the one pressed is the result. The
 * configuration's wysiwygEditor.symbols entries (value, with text as the tooltip) come after the
 * usual symbols, or alone when the symbols element has clearDialog="true".
 */
public final class SymbolDialog extends JDialog {

    /** Copyright, registered, trade mark, currencies, section, pilcrow, degree, maths, fractions, quotes, dashes. */
    static final String DEFAULT_SYMBOLS = "\u00a9\u00ae\u2122\u20ac\u00a3\u00a5\u00a2\u00a7\u00b6\u00b0\u00b1\u00d7"
            + "\u00f7\u00bd\u00bc\u00be\u00ab\u00bb\u00a1\u00bf\u2026\u2013\u2014\u2018\u2019\u201c\u201d\u2022"
            + "\u2020\u2021\u2030\u00b5\u00b7\u00b9\u00b2\u00b3\u2190\u2192";

    private static final int COLUMNS = 12;

    private final DialogButtonPanel buttons = new DialogButtonPanel(this);
    private String chosen;

    private SymbolDialog(Frame frame, List<String[]> symbols) {
        super(frame, ResourceStrings.getString(93));
        // Zero rows lets the grid add as many rows of twelve as the symbols need.
        JPanel grid = new JPanel(new GridLayout(0, COLUMNS, 2, 2));
        grid.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        for (final String[] symbol : symbols) {
            JButton button = ComponentFactory.newButton(symbol[0]);
            // A null tooltip, which every default symbol has, shows none.
            button.setToolTipText(symbol[1]);
            button.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    // Only a pressed symbol sets chosen. Closing the dialog any other way leaves
                    // it null.
                    chosen = symbol[0];
                    dispose();
                }
            });
            grid.add(button);
        }
        getContentPane().setLayout(new BorderLayout());
        getContentPane().add(grid, BorderLayout.CENTER);
        getContentPane().add(buttons.buildDefaultPanel(), BorderLayout.SOUTH);
        // The OK button is hidden, since a choice is made by pressing a symbol.
        buttons.getOkButton().setVisible(false);
        setResizable(false);
        ComponentSetup.packAndCenter(this);
    }

    /** The symbols the dialog offers: value and tooltip of each, the configured ones last. */
    static List<String[]> symbolsFor(ConfigSettings config) {
        List<String[]> symbols = new ArrayList<String[]>();
        if (!config.isSymbolsClearDialog()) {
            for (int i = 0; i < DEFAULT_SYMBOLS.length(); i++) {
                // Each char becomes one symbol, so a default symbol outside the Basic Multilingual
                // Plane would be split across two buttons.
                symbols.add(new String[]{DEFAULT_SYMBOLS.substring(i, i + 1), null});
            }
        }
        for (Map<String, String> entry : config.getSymbols()) {
            String value = entry.get("value");
            // Entries with a missing or empty value are skipped. Their text may be absent.
            if (value != null && !value.isEmpty()) {
                symbols.add(new String[]{value, entry.get("text")});
            }
        }
        return symbols;
    }

    /**
     * Shows the dialog over the component and waits; the symbol pressed, or empty when it was
     * closed or cancelled.
     */
    public static Maybe<String> show(Component parent, ConfigSettings config) {
        SymbolDialog dialog = new SymbolDialog(JOptionPane.getFrameForComponent(parent), symbolsFor(config));
        dialog.setVisible(true);
        // ofNullable turns the null left by closing or cancelling into empty.
        return Maybe.ofNullable(dialog.chosen);
    }
}
