/*
 * Starts a reload of the preview for the current URL. On the calling thread it computes max-size
 * parameters, clears the type caption and puts a progress spinner in the preview. The fetch runs
 * in ServiceLoadTask on a background thread, which reads the widgets held in these fields.
 */
package app.editor;

import java.awt.GridBagLayout;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

final class ReloadTask extends ThunkAction {
    final SizeChooser chooser;
    final JLabel label;
    final JPanel panel;
    final JTextField field;
    final Collection services;
    final JComboBox typeBox;

    ReloadTask(SizeChooser embedState, JLabel label, JPanel resultsPanel, JTextField textField, Collection services, JComboBox typeComboBox) {
        this.chooser = embedState;
        this.label = label;
        this.panel = resultsPanel;
        this.field = textField;
        this.services = services;
        this.typeBox = typeComboBox;
    }

    public void run() {
        final List<Pair<String, String>> maxSizes;
        // Sizes act as limits only when keep-ratio is selected; non-positive values are dropped.
        // Example: height 0 and width 640 give [("maxwidth", "640")].
        if (chooser.isKeepRatioSelected()) {
            final int currentHeight = chooser.getHeight();
            final int currentWidth = chooser.getWidth();
            final Maybe<Pair<String, String>> x = EmbedPanelFactory.optionalSizeAttribute("maxheight", currentHeight);
            final Maybe<Pair<String, String>> y = EmbedPanelFactory.optionalSizeAttribute("maxwidth", currentWidth);
            maxSizes = Options.flattenToList(Arrays.asList(x, y));
        } else {
            maxSizes = Collections.emptyList();
        }
        // Cleared so the previous answer's type is not shown while the new one loads.
        EmbedPanelFactory.clearLabel(label);
        // Show a progress indicator while the services are queried.
        EmbedPanelFactory.rebuildPanel(panel, new ThunkAction() {
            public void run() {
                final JPanel progressPanel = new JPanel();
                panel.setLayout(new GridBagLayout());
                final GridBagBuilder builder = GridBagBuilder.start().withCenteredAnchor();
                progressPanel.setUI(new ProgressSpinnerUI());
                panel.add(progressPanel, builder.toConstraints());
            }
        });
        // The fetch is handed to a guarded background thread, so the calling thread returns at
        // once and the spinner stays until a handler or error message replaces it.
        BackgroundRunner.startThread(SafeExecution.guardAction(new ServiceLoadTask(this, maxSizes)));
    }
}
