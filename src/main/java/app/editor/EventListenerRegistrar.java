package app.editor;

import com.lorvoria.editlive.common.EditorController;
import com.lorvoria.editlive.common.EventListener;
import com.lorvoria.editlive.common.TextEvent;
import com.lorvoria.editlive.java2.editor.context.EditorContext;

import java.util.Arrays;
import java.util.Iterator;

/**
 * Registers the editor's event listeners with the controller's event broadcaster.
 *
 */
public final class EventListenerRegistrar {

    public static void registerListeners(final EditorContext editor, final EditorController controller) {
        // Listeners are added in array order, so the broadcaster sees them in that order.
        final EventListener aeccDir = TextDirection.createListener(editor.getEditor(), editor.getModifier());
        final EventListener[] listeners = new EventListener[] {
                aeccDir,
                ParagraphListenerFactory.createListener(editor, controller),
                CaretListenerFactory.createListener(editor),

                TableListenerFactory.createListener(editor, controller),

                // Font size and background colour
                new EventListener() {

                    private EditorEventHandler handler = new EditorEventHandler(editor, controller);

                    public final void raiseEvent(final TextEvent e) {
                        // Command 70 applies the font size and 110 the background colour; other
                        // commands are left unhandled for later listeners.
                        if (e.getActionCommand() == 70) {
                            EditorEventHandler.applyFontSize(handler, e);
                            e.setHandled(true);
                        } else if (e.getActionCommand() == 110) {
                            EditorEventHandler.applyBackgroundColor(handler, e);
                            e.setHandled(true);
                        }
                    }
                },
                HyperlinkListenerFactory.createListener(editor, controller),

                new EventListener() {
                    private EditorContext editorContext;
                    private EditorController eventController;

                    {
                        editorContext = editor;
                        eventController = controller;
                    }

                    public final void raiseEvent(final TextEvent e) {
                        // Only command 61 is handled here.
                        if (e.getActionCommand() == 61) {
                            ImageInsertActions.insertImage(editorContext.getEditor(), eventController);
                            e.setHandled(true);
                        }
                    }
                },

                DeferredListenerFactory.createListener(62, new DeferredTextListener(editor, controller)),

                ActionListenerFactory.createListener(editor, controller),

                SectionActions2.createListener(editor, controller),

                StyleListenerFactory.createListener(editor.getEditor(),
                        editor.getModifier(),
                        editor)
        };

        // Every listener is registered on the same broadcaster, so calling this twice registers
        // duplicates.
        final Iterator iterator = Arrays.asList(listeners).iterator();
        while (iterator.hasNext()) {
            final EventListener dx = (EventListener) iterator.next();
            controller.eventBroadcaster.addListener(dx);
        }
    }
}
