package app.editor;

import com.lorvoria.editlive.common.EditorController;
import com.lorvoria.editlive.common.EventListener;
import com.lorvoria.editlive.common.TextEvent;
import com.lorvoria.editlive.java2.editor.Editor;
import com.lorvoria.editlive.java2.editor.EditorDocument;
import com.lorvoria.editlive.java2.editor.context.EditorContext;

import javax.swing.JOptionPane;

/**
 * Changes the paragraphs and blocks at the caret: alignment (35-37), indent and outdent (72/73),
 * paragraph styles (76), horizontal rule (244) and section (327) properties, and the lists, which
 * ListAction (64, 65, 353) and ListCreationAction (105) handle; shows or hides the paragraph marks
 * (238) and asks for a custom page width (351); inserts a horizontal rule (67) or an HTML comment
 * (235) at the caret.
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
                case 35:
                case 36:
                case 37:
                    editor.post(new ThunkAction() {
                        @Override
                        public final void getEditorState() {
                            AlignmentStateSource.applyAlignment(editor.getModifier(), pane,
                                    AlignmentStateSource.alignmentFor(event.getActionCommand()));
                        }
                    });
                    event.setHandled(true);
                    break;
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
                case 327:
                    editor.post(new ThunkAction() {
                        @Override
                        public final void getEditorState() {
                            PropertiesDialog.showPropertiesDialog(pane, editor.getModifier(), controller.getActionHandler());
                        }
                    });
                    event.setHandled(true);
                    break;
                case 238:
                    // The paragraph views draw the marks while the document's property is true;
                    // 239 or 240 then tells the toggle action which way it went.
                    final EditorDocument document = pane.getLorvoriaDocument();
                    final boolean show = !Boolean.TRUE.equals(document.getProperty("showParagraphMarker"));
                    document.putProperty("showParagraphMarker", Boolean.valueOf(show));
                    editor.getOwner().refreshView();
                    controller.eventBroadcaster.broadcastSimpleEvent(show ? 239 : 240);
                    event.setHandled(true);
                    break;
                case 351:
                    // The dialog sends the width it is given as event 352.
                    CustomSizeDialog.show(pane, controller.eventBroadcaster);
                    event.setHandled(true);
                    break;
                case 67:
                    controller.insertHtmlAtCursor("<hr>");
                    event.setHandled(true);
                    break;
                case 235:
                    final String comment = (String) JOptionPane.showInputDialog(JOptionPane.getFrameForComponent(pane), null,
                            ResourceStrings.getString(1116), JOptionPane.QUESTION_MESSAGE, null, null, "");
                    if (comment != null) {
                        controller.insertHtmlAtCursor("<!--" + comment + "-->");
                    }
                    event.setHandled(true);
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
