package app.editor;

import com.lorvoria.editlive.common.EventListener;
import com.lorvoria.editlive.common.TextEvent;
import com.lorvoria.editlive.java2.editor.EditLiveEditorKit;
import com.lorvoria.editlive.java2.editor.OperationDocumentModifier;
import com.lorvoria.editlive.java2.editor.context.EditorContext;

/**
 * Applies the character formats of the toolbar and menus: bold, italic, underline, strike,
 * superscript, subscript, remove formatting, font size and font face.
 */
public final class StyleListenerFactory {

    private StyleListenerFactory() {
    }

    public static EventListener createListener(final EditLivePane pane, final OperationDocumentModifier modifier,
            final EditorContext editor) {
        return new EventListener() {
            @Override
            public final void raiseEvent(final TextEvent event) {
                final EditLiveEditorKit kit = (EditLiveEditorKit) pane.getEditorKit();
                switch (event.getActionCommand()) {
                case 40:
                    // Logical emphasis writes strong and em rather than b and i.
                    editor.post(StyleSpecToggleAction.createBoldTask(modifier, pane, kit,
                            editor.getConfig().isLogicalEmphasisOn()));
                    break;
                case 39:
                    editor.post(StyleSpecToggleAction.createItalicTask(modifier, pane, kit,
                            editor.getConfig().isLogicalEmphasisOn()));
                    break;
                case 38:
                    editor.post(LineDecoration.createAction(modifier, pane, kit.getComponentCallback()));
                    break;
                case 109:
                    editor.post(new ThunkAction() {
                        @Override
                        public final void getEditorState() {
                            LineDecoration.STRIKETHROUGH.apply(modifier, pane, kit.getComponentCallback());
                        }
                    });
                    break;
                case 99:
                    editor.post(new ThunkAction() {
                        @Override
                        public final void getEditorState() {
                            VerticalAlignToggle.toggleSuperscript(modifier, pane);
                        }
                    });
                    break;
                case 100:
                    editor.post(new ThunkAction() {
                        @Override
                        public final void getEditorState() {
                            VerticalAlignToggle.toggleSubscript(modifier, pane);
                        }
                    });
                    break;
                case 104:
                    editor.post(new ThunkAction() {
                        @Override
                        public final void getEditorState() {
                            ClearFormatting.apply(modifier, pane, kit);
                        }
                    });
                    break;
                case 74:
                    // The event carries the size: 1 to 7 as its number, any other size as its text.
                    post(new FontSizeFormat(event));
                    break;
                case 75:
                    post(new FontFaceFormat(event.getExtraString()));
                    break;
                default:
                    return;
                }
                event.setHandled(true);
            }

            private void post(final CharacterFormatAction format) {
                final EditLiveEditorKit kit = (EditLiveEditorKit) pane.getEditorKit();
                editor.post(new ThunkAction() {
                    @Override
                    public final void getEditorState() {
                        format.apply(modifier, pane, kit.getComponentCallback());
                    }
                });
            }
        };
    }
}
