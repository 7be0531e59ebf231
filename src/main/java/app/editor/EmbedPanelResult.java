/*
 * Holds the dialog's widgets and turns their current state into the embed result when asked.
 * getPayload repeats the reload lookup: it takes the first service whose scheme matches the URL
 * and that service's endpoint, fetches with optional max sizes, and renders the answer to HTML
 * through EmbedHtmlBuilder. On failure it also puts an error message in the preview and yields an
 * empty string.
 */
package app.editor;

import java.awt.Component;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

final class EmbedPanelResult implements ComponentHolder<EitherOfFour> {
    private JTextField textBox;
    private SizeChooser embedState;
    private JPanel resultsPanel;
    private Collection services;
    private JComboBox typeComboBox;
    private JPanel panel;

    EmbedPanelResult(JTextField textField, SizeChooser embedState, JPanel resultsPanel, Collection services, JComboBox combo, JPanel panel) {
        textBox = textField;
        this.embedState = embedState;
        this.resultsPanel = resultsPanel;
        this.services = services;
        typeComboBox = combo;
        this.panel = panel;
    }

    public Component getComponent() {
        return panel;
    }

    public EitherOfFour getPayload() {
        final EmbedPanelResult self = this;
        final String text = textBox.getText();
        final List<Pair<String, String>> maxSizes;
        // Max sizes are sent only while keep-ratio is selected; non-positive sizes are dropped,
        // and maxheight comes before maxwidth.
        if (self.embedState.isKeepRatioSelected()) {
            final int currentHeight = self.embedState.getHeight();
            final int currentWidth = self.embedState.getWidth();
            final Maybe<Pair<String, String>> x = EmbedPanelFactory.optionalSizeAttribute("maxheight", currentHeight);
            final Maybe<Pair<String, String>> y = EmbedPanelFactory.optionalSizeAttribute("maxwidth", currentWidth);
            maxSizes = Options.flattenToList(Arrays.asList(x, y));
        } else {
            maxSizes = Collections.emptyList();
        }
        // "noService" is the error when no service matches the text; it is one of the keys in
        // EmbedPanelFactory.errorCodes.
        final Validated result = Validated.of(Iterables.findFirst(new Mapper() {
            public Object apply(Object anEnabledService) {
                return ((EnabledService) anEnabledService).matchesScheme(text);
            }
        }, services)).withError("noService").map(EnabledService.endpointMapper).flatMap(new ThumbnailMapper(text, maxSizes));

        // The message id comes from ErrorCodeMapper over the errors, or 1657 when none maps.
        if (result.isEmpty()) {
            EmbedPanelFactory.rebuildPanel(self.resultsPanel, new ThunkAction() {
                public void run() {
                    final JLabel l = ComponentFactory.newLabel(ResourceStrings.getString(((Integer) result.flatMapWithErrors(new ErrorCodeMapper()).orElse(Integer.valueOf(1657))).intValue()), IconLibrary.getErrorIcon(), SwingConstants.LEADING);
                    self.resultsPanel.add(l);
                }
            });
        }

        // Success yields the HTML as the first of the four cases; failure is logged at debug level
        // and yields "". The float style is the combo's selection, absent when nothing is
        // selected.
        return EitherOfFour.ofFirst((String) result.map(new EmbedHtmlBuilder(text, Boolean.valueOf(self.embedState.isKeepRatio()), Boolean.valueOf(self.embedState.isCustomSize()), Maybe.ofNullable((FloatStyle) self.typeComboBox.getSelectedItem()))).reportErrors(com.lorvoria.apache.commons.logging.LogConsumers.debugLines(EmbedPanelFactory.LOG)).orValue(""));
    }
}
