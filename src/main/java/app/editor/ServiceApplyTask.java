/*
 * Applies one fetched answer to the dialog. The handler for its case updates the size fields and
 * preview, then the caption and float-style combo follow the answer's type. Handlers are passed in
 * visit order: photo, video, link, rich.
 */
package app.editor;

final class ServiceApplyTask extends ThunkAction {
    private EmbedVariant service;
    private String text;
    private ServiceLoadTask parent;

    ServiceApplyTask(ServiceLoadTask serviceLoadTask, EmbedVariant aVariant, String text) {
        parent = serviceLoadTask;
        service = aVariant;
        this.text = text;
    }

    public void run() {
        service.visit(
                new PhotoResultHandler(parent.owner.chooser, parent.owner.panel),
                new VideoResultHandler(parent.owner.chooser, parent.owner.panel),
                new ErrorResultHandler(parent.owner.chooser, parent.owner.panel, text),
                new RichResultHandler(parent.owner.chooser, parent.owner.panel));
        final EmbedType embedType = EmbedPanelFactory.selectEmbedType(service);
        EmbedPanelFactory.setLabelForType(parent.owner.label, embedType);
        // Passing the current selection leaves it unchanged, so only the combo's enabled state
        // follows the type.
        EmbedPanelFactory.updateTypeBox(parent.owner.typeBox, embedType, Maybe.ofNullable((FloatStyle) parent.owner.typeBox.getSelectedItem()));
    }
}
