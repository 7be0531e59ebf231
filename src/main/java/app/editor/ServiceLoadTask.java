/*
 * Background half of a reload: it takes the first service whose scheme matches the field text,
 * fetches the embed from that service's endpoint with the max-size parameters, and shows an error
 * message in the preview on failure. Each value the result yields is handed to ServiceApplyTask
 * through Dispatch.runLater.
 */
package app.editor;

import java.util.List;

import javax.swing.JLabel;
import javax.swing.SwingConstants;

final class ServiceLoadTask extends ThunkAction {
    private List items;
    final ReloadTask owner;

    ServiceLoadTask(ReloadTask reloadTask, List scanSizes) {
        owner = reloadTask;
        items = scanSizes;
    }
    public void run() {
        final String text = owner.field.getText();
        // The text is read once and passed on, so the applied answer links the URL that was
        // queried even if the field changes meanwhile.
        final Validated result = Validated.of(Iterables.findFirst(new Mapper() {
            public Object apply(Object anEnabledService) {
                return ((EnabledService) anEnabledService).matchesScheme(text);
            }
        }, owner.services)).withError("noService").map(EnabledService.endpointMapper).flatMap(new ThumbnailMapper(text, items));

        // Failure covers both no matching service ("noService") and a failed fetch; the message id
        // comes from ErrorCodeMapper, or 1657 when none maps.
        if (result.isEmpty()) {
            EmbedPanelFactory.rebuildPanel(owner.panel, new ThunkAction() {
                public void run() {
                    final JLabel l = ComponentFactory.newLabel(ResourceStrings.getString(((Integer) result.flatMapWithErrors(new ErrorCodeMapper()).value().orValue(Integer.valueOf(1657))).intValue()), IconLibrary.getErrorIcon(), SwingConstants.LEADING);
                    owner.panel.add(l);
                }
            });
        }
        for (EmbedVariant aVariant : (Validated<EmbedVariant>) result) {
            Dispatch.runLater(new ServiceApplyTask(this, aVariant, text));
        }
    }
}
