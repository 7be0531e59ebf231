/*
 * Builds one array of event listeners for an editor context and controller and adds each one, in
 * array order, to the controller's event broadcaster. Most entries come from factory classes. The
 * inline listeners match a TextEvent's action command and run the matching dialog or insertion
 * routine against the context's current pane. All inline listeners except the custom-action one
 * then mark the event handled. The inline listeners read the editor and controller captured from
 * registerListeners' parameters.
 */
package app.editor;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.common.EditorController;
import com.lorvoria.editlive.common.ElementUtils;
import com.lorvoria.editlive.common.EventListener;
import com.lorvoria.editlive.common.TextEvent;
import com.lorvoria.editlive.java2.editor.context.EditorContext;

import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Window;
import java.util.Arrays;
import java.util.Iterator;

import javax.swing.JOptionPane;
import javax.swing.text.html.HTML;

/**
 * Registers the editor's event listeners with the controller's event broadcaster.
 *
 */
public final class EventListenerRegistrar {

    private static final Log log = LogFactory.getLog(EventListenerRegistrar.class);

    /**
     * Each call builds fresh listener instances and adds all of them to the broadcaster again.
     */
    public static void registerListeners(final EditorContext editor, final EditorController controller) {
        final EventListener aeccDir = TextDirection.createListener(editor.getEditor(), editor.getModifier());
        final EventListener[] listeners = new EventListener[] {
                aeccDir,
                ParagraphListenerFactory.createListener(editor, controller),
                CaretListenerFactory.createListener(editor),

                TableListenerFactory.createListener(editor, controller),

                // Font size and background colour
                new EventListener() {

                    // One handler per registration, shared by both colour commands.
                    private EditorEventHandler handler = new EditorEventHandler(editor, controller);

                    public final void raiseEvent(final TextEvent e) {
                        // Events with any other command pass through this listener unhandled.
                        if (e.getActionCommand() == TextEvent.MENU_COLOR_ACTION) {
                            EditorEventHandler.applyFontSize(handler, e);
                            e.setHandled(true);
                        } else if (e.getActionCommand() == TextEvent.MENU_HIGHLIGHT_ACTION) {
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
                        // An instance initializer copies the captured parameters into the fields
                        // that the command branches read.
                        editorContext = editor;
                        eventController = controller;
                    }

                    public final void raiseEvent(final TextEvent e) {
                        // Command 61 inserts a local image, 60 opens the image dialog, 43 and 44 insert and
                        // edit an equation, 245 and 246 open the object dialog for a new or the selected object.
                        if (e.getActionCommand() == TextEvent.INSERT_LOCAL_IMAGE_ACTION) {
                            ImageInsertActions.insertImage(editorContext.getEditor(), eventController);
                            e.setHandled(true);
                        } else if (e.getActionCommand() == TextEvent.INSERT_IMAGE_ACTION) {
                            // The image dialog also receives the pane's document.
                            ImageInsertActions.showImageDialog(editorContext.getEditor(),
                                    editorContext.getEditor().getLorvoriaDocument(), eventController);
                            e.setHandled(true);
                        } else if (e.getActionCommand() == TextEvent.INSERT_MATHML_ACTION) {
                            MathMlEditorAction.insertNew(eventController, editorContext.getEditor());
                            e.setHandled(true);
                        } else if (e.getActionCommand() == TextEvent.EDIT_MATHML_ACTION) {
                            MathMlEditorAction.editExisting(eventController, editorContext.getEditor());
                            e.setHandled(true);
                        } else if (e.getActionCommand() == TextEvent.INSERT_OBJECT_ACTION) {
                            ObjectTagConverter.showObjectDialog(editorContext.getEditor(), eventController);
                            e.setHandled(true);
                        } else if (e.getActionCommand() == TextEvent.OBJECT_PROPERTIES_ACTION) {
                            // The selected object's properties in the object dialog, written back on OK.
                            final EditLivePane pane = editorContext.getEditor();
                            // The dialog's owner is the pane's ancestor window; the Frame or
                            // Dialog constructor is chosen by that window's type.
                            final Window parent = ComponentSetup.getAncestorWindow(pane);
                            final MediaObjectDialog dialog = parent instanceof Frame
                                    ? new MediaObjectDialog((Frame) parent, true, eventController.getConfig())
                                    : new MediaObjectDialog((Dialog) parent, true, eventController.getConfig());
                            // Seeds the dialog from the OBJECT element in the selection, read with
                            // the controller's effective charset and config.
                            dialog.setAttributes(ObjectTagConverter.readObjectParams(eventController, ElementUtils.getSelectedElementOfTag(pane,
                                    HTML.Tag.OBJECT), eventController.getEffectiveCharset(), eventController.getConfig()));
                            // isConfirmed decides whether the edited attributes are written back.
                            // A cancelled dialog leaves the document as it was, but the event is
                            // still marked handled.
                            dialog.setVisible(true);
                            if (dialog.isConfirmed()) {
                                ObjectTagConverter.writeObjectAttributes(eventController, editorContext.getModifier(), pane,
                                        dialog.getAttributes(), eventController.getEffectiveCharset());
                            }
                            e.setHandled(true);
                        }
                    }
                },

                EventListenerFactory.createListener(TextEvent.EDIT_CUSTOM_TAG_ACTION, new DeferredTextListener(editor, controller)),

                ActionListenerFactory.createListener(editor, controller),

                SectionEditing.createListener(editor, controller),

                StyleListenerFactory.createListener(editor.getEditor(),
                        editor.getModifier(),
                        editor),

                FileSaveActions.createListener(editor.getAccess(), controller),

                ImagePropertiesAction.createListener(editor.getAccess(), controller),

                LanguageDirectionAction.createListener(editor.getEditor(), editor.getModifier(), editor.getAccess()),

                // Command 84 shows the About dialog, with the licence the editor runs under.
                new EventListener() {
                    public final void raiseEvent(final TextEvent e) {
                        if (e.getActionCommand() == TextEvent.ABOUT_ACTION) {
                            final License licence = controller.getLicence();
                            // A missing licence passes null as both the licence and its key.
                            new AboutDialog(JOptionPane.getFrameForComponent(editor.getEditor()), EditorController.getAppName(),
                                    licence, false, licence == null ? null : licence.getKey2()).setVisible(true);
                            e.setHandled(true);
                        }
                    }
                },

                // Custom actions (command 82) of the types CustomAction runs.
                new EventListener() {
                    public final void raiseEvent(final TextEvent e) {
                        // This listener never calls setHandled, even when the action runs.
                        if (e.getActionCommand() == TextEvent.CUSTOM_ACTION) {
                            try {
                                // The CustomAction is built from the event's extra int and extra
                                // object and is not kept, so all of its work happens during
                                // construction.
                                new CustomAction(e.getExtraInt(), e.getExtraObject(), editor.getModifier(), controller,
                                        editor.getOwner(), controller.getEffectiveCharset());
                            } catch (IllegalArgumentException unsupported) {
                                // An unsupported type is logged at debug level and is not
                                // rethrown.
                                log.debug("Custom action type " + e.getExtraInt() + " is not run by the editor.");
                            }
                        }
                    }
                }
        };

        // Walks the fixed array with a raw iterator, so listeners are registered in the order
        // written above.
        final Iterator iterator = Arrays.asList(listeners).iterator();
        while (iterator.hasNext()) {
            final EventListener dx = (EventListener) iterator.next();
            controller.eventBroadcaster.addListener(dx);
        }
    }
}
