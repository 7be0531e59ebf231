package app.editor;

import java.awt.Component;

import javax.swing.JOptionPane;

/**
 * Handles state changes for the editor engine, forwarding messages to the
 * user to inform them that they can't spell check until the document has fully
 * loaded.
 */
public final class SpellCheckStatusHandler {
    /**
     * Have we added a listener?  This is to ensure that we only ever add a
     * listener to the callbacks once.
     */
    private static boolean listenerRegistered;

    /** The callbacks to notify that a document has finished loading. */
    private final ValueConsumer<ValueConsumer<Maybe<EditableText>>> loadCallbacks;

    /** The parent of this handler, used for displaying messages. */
    private final Component parent;

    /**
     * Constructs a new handler.
     *
     * @param loadComplete a callback that registers listeners to be told when
     * the document has loaded.
     * @param parent the parent used for displaying messages.
     */
    public SpellCheckStatusHandler(
                final ValueConsumer<ValueConsumer<Maybe<EditableText>>> loadComplete,
                final Component parent) {
        this.loadCallbacks = loadComplete;
        this.parent = parent;
    }

    /**
     * Handles a load state change.  The "loaded" state needs no handling
     * here.
     *
     * @param state the state recieved
     */
    public final void onLoadState(final LoadState state) {
        if (state == LoadState.FAILED) {
            showFailure();
        } else if (state == LoadState.LOADING) {
            showMessage(ResourceStrings.getString(1620));
            // The flag is static, so only the first handler in the process ever registers a load
            // listener, whatever parent it shows messages over.
            if (!listenerRegistered)  {
                loadCallbacks.accept(new ValueConsumer() {
                    @Override
                    public void accept(Object obj) {
                        // The raw consumer receives an unchecked cast; the registered callback
                        // type guarantees a Maybe of EditableText.
                        Maybe<EditableText> open = (Maybe<EditableText>) obj;

                        // An empty result means the load failed.
                        if (open.isPresent()) {
                            SpellCheckStatusHandler.this.showMessage(
                                ResourceStrings.getString(65));
                        } else {
                            SpellCheckStatusHandler.this.showFailure();
                        }
                    }
                });
                listenerRegistered = true;
            }
        } else if (state == LoadState.INITIAL) {
            showMessage(ResourceStrings.getString(1619));
        }
    }

    /**
     * A convenience method for showing an error message on failure.
     */
    final void showFailure() {
        showMessage(ResourceStrings.getString(314));
    }

    /**
     * Displays a message dialog over the parent.
     *
     * @param message the message to display
     */
    private void showMessage(final String message) {
        // Dialogs are shown on the event queue later, so this can be called from any thread and
        // returns before the message appears.
        Dispatch.runLater(new ThunkAction() {
            @Override
            public final void run() {
                JOptionPane.showMessageDialog(
                                SpellCheckStatusHandler.this.parent, message,
                                ResourceStrings.getString(864),
                                JOptionPane.INFORMATION_MESSAGE);
            }
        });
    }
}
