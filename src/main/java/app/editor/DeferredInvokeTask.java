/*
 * Deferred task that opens TagSourceDialog.editTag for a captured pane, using the controller held
 * by the DeferredTextListener that created it.
 */
package app.editor;

final class DeferredInvokeTask extends ThunkAction {
    private EditLivePane target;
    private DeferredTextListener owner;

    DeferredInvokeTask(final DeferredTextListener owner, final EditLivePane targetX) {
        this.owner = owner;
        target = targetX;
    }

    @Override
    public final void run() {
        TagSourceDialog.editTag(owner.controller, target);
    }
}
