/*
 * Builds the listener that turns four text events into editor work: editing or removing a
 * hyperlink, and opening the bookmark dialog or removing a bookmark. On each event it reads the
 * pane and modifier from the editor context and wraps the matching call in a ThunkAction passed to
 * editor.post. Only these four commands are marked handled.
 */
package app.editor;

import com.lorvoria.editlive.common.EditorController;
import com.lorvoria.editlive.common.EventListener;
import com.lorvoria.editlive.common.TextEvent;
import com.lorvoria.editlive.java2.config.ConfigSettings;
import com.lorvoria.editlive.java2.editor.OperationDocumentModifier;
import com.lorvoria.editlive.java2.editor.context.EditorContext;

/**
 * Inserts, edits and removes hyperlinks and bookmarks.
 */
public final class HyperlinkListenerFactory {

    private HyperlinkListenerFactory() {
    }

    /**
     * The listener keeps the context and controller, and reads the pane and modifier again on
     * every event, so it acts on whichever pane the context holds at that moment.
     */
    public static EventListener createListener(final EditorContext editor, final EditorController controller) {
        return new EventListener() {
            @Override
            public final void raiseEvent(final TextEvent event) {
                final EditLivePane pane = editor.getEditor();
                final OperationDocumentModifier modifier = editor.getModifier();
                switch (event.getActionCommand()) {
                case TextEvent.HYPERLINK_ACTION:
                    // The hyperlink call is handed to editor.post inside a ThunkAction, not run
                    // directly within raiseEvent.
                    editor.post(new ThunkAction() {
                        @Override
                        public final void run() {
                            HyperlinkUtil.editHyperlink(modifier, pane, controller, pane);
                        }
                    });
                    break;
                case TextEvent.REMOVE_HYPERLINK_ACTION:
                    editor.post(new ThunkAction() {
                        @Override
                        public final void run() {
                            HyperlinkUtil.removeHyperlink(modifier, pane);
                        }
                    });
                    break;
                case TextEvent.BOOKMARK_ACTION:
                    editor.post(new ThunkAction() {
                        @Override
                        public final void run() {
                            // The config is read when the action runs, so the bookmark classes and
                            // the name setting are the ones in force when the dialog opens.
                            final ConfigSettings config = editor.getConfig();
                            BookmarkUtil.showBookmarkDialog(modifier, pane, config.getBookmarkClasses(),
                                    config.isUseNameInBookmarks());
                        }
                    });
                    break;
                case TextEvent.REMOVE_BOOKMARK_ACTION:
                    editor.post(new ThunkAction() {
                        @Override
                        public final void run() {
                            BookmarkUtil.removeBookmark(modifier, pane);
                        }
                    });
                    break;
                default:
                    // Any other command returns before setHandled, so the event stays unhandled.
                    return;
                }
                // This line runs only after one of the four actions has been posted.
                event.setHandled(true);
            }
        };
    }
}
