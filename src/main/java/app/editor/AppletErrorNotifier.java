package app.editor;

/**
 * Runs the action of every registered provider when an error is reported.
 */
public final class AppletErrorNotifier {
    /**
     * Actions are queued on this dispatcher, not run on the reporting thread.
     */
    private static final Dispatcher LOG = new SwingDispatcher();

    /**
     * Each provider's action is queued on the dispatcher instead of run inline, so reporting an
     * error does not run UI work on the failing thread.
     */
    public static final Handler<Throwable> errorListener = new Handler<Throwable>() {
        public final void accept(Throwable o) {
            // Every provider's action is queued once per reported error, so repeated errors queue
            // it again. The throwable itself is not passed on.
            for(NamedTaskProvider namedTaskProvider : AppletRegistry.getApplets()) {
                LOG.runLater(namedTaskProvider.getAction());
            }
        }
    };
}
