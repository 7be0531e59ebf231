package app.editor;

import com.lorvoria.editlive.common.EditorController;
import com.lorvoria.editlive.common.EventListener;
import com.lorvoria.editlive.common.TextEvent;
import com.lorvoria.editlive.java2.editor.Editor;
import com.lorvoria.editlive.java2.editor.context.EditorContext;

import javax.swing.JOptionPane;

/**
 * Changes the paragraphs at the caret: indent and outdent (72/73), paragraph styles (76),
 * horizontal rule properties (244), and the lists, which ListAction (64, 65, 353) and
 * ListCreationAction (105) handle.
 */
public final class ParagraphListenerFactory {

    private ParagraphListenerFactory() {
    }

    public static EventListener createListener(final EditorContext editor, final EditorController controller) {
        final Editor.EditorAccess access = editor.getAccess();
        final EventListener lists = ListAction.createListener(access);
        final EventListener listProperties = ListCreationAction.createListener(access, controller);

        return new EventListener() {
            @Override
            public final void raiseEvent(final TextEvent event) {
                final EditLivePane pane = editor.getEditor();
                switch (event.getActionCommand()) {
                case 72:
                case 73:
                    editor.post(new ThunkAction() {
                        @Override
                        public final void getEditorState() {
                            ListIndentation.applyIndent(event, editor.getModifier(), pane);
                        }
                    });
                    event.setHandled(true);
                    break;
                case 76:
                    // The style picker's heading entry carries no style, and is left alone.
                    for (final ClassItem style : TypeCasts.castOrEmpty(event.getExtraObject(), ClassItem.class)) {
                        editor.post(new ThunkAction() {
                            @Override
                            public final void getEditorState() {
                                StyleApplier.applyStyle(editor.getModifier(), pane, style);
                            }
                        });
                        event.setHandled(true);
                    }
                    break;
                case 244:
                    if (HrUtil.isHrSelected(pane)) {
                        final HrPropertiesDialog dialog = new HrPropertiesDialog(JOptionPane.getFrameForComponent(pane),
                                controller);
                        dialog.loadAttributes(HrUtil.getHrAttributes(pane));
                        dialog.setVisible(true);
                        if (dialog.isConfirmed()) {
                            editor.post(new ThunkAction() {
                                @Override
                                public final void getEditorState() {
                                    HrUtil.applyHrAttributes(editor.getModifier(), pane, dialog.getAttributes());
                                }
                            });
                        }
                        event.setHandled(true);
                    }
                    break;
                case 64:
                case 65:
                case 353:
                    lists.raiseEvent(event);
                    break;
                case 105:
                    listProperties.raiseEvent(event);
                    break;
                }
            }
        };
    }
}
