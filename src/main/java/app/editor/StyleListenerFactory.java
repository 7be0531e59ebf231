/*
 * Turns the character-format commands into ThunkAction tasks handed to the editor context's post,
 * and runs the format painter through a mouse listener on the pane. The listener and the mouse
 * listener share a one-slot array. The painter command fills it with a copy of the caret's
 * formatting and broadcasts painter-on. A second painter command, or a mouse release over a
 * non-empty selection, empties it and broadcasts painter-off. Commands outside the switch return
 * early and are not marked handled, so other listeners can still take them.
 */
package app.editor;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.common.EventListener;
import com.lorvoria.editlive.common.TextEvent;
import com.lorvoria.editlive.java2.editor.EditLiveEditorKit;
import com.lorvoria.editlive.java2.editor.OperationDocumentModifier;
import com.lorvoria.editlive.java2.editor.context.EditorContext;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.html.HTML;

/**
 * Applies the character formats of the toolbar and menus: bold, italic, underline, strike,
 * superscript, subscript, remove formatting, font size and font face; and the format painter,
 * which copies the formatting at the caret over the next selection made with the mouse.
 */
public final class StyleListenerFactory {

    /**
     * Used only to log a painter task that meets a BadLocationException.
     */
    private static final Log log = LogFactory.getLog(StyleListenerFactory.class);

    /**
     * Static factory only.
     */
    private StyleListenerFactory() {
    }

    /**
     * Each call adds another mouse listener to the pane, besides returning a new event listener;
     * the two share state only within one call.
     */
    public static EventListener createListener(final EditLivePane pane, final OperationDocumentModifier modifier,
            final EditorContext editor) {
        // Read once here, so the painter events go to the broadcaster the owner had when the
        // listener was made.
        final EditorEventBroadcaster broadcaster = editor.getOwner().getContext().eventBroadcaster;
        // The painter's copy of the formatting, while the painter is on (254); off again is 253.
        final AttributeSet[] painted = new AttributeSet[1];
        pane.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseReleased(final MouseEvent e) {
                // A plain click leaves the selection empty and the painter on, so the user can
                // still drag a selection to paint.
                if (painted[0] != null && pane.getSelectionStart() != pane.getSelectionEnd()) {
                    final AttributeSet format = painted[0];
                    // Emptied before posting, so one copy paints one selection; later releases do
                    // nothing until the painter is turned on again.
                    painted[0] = null;
                    editor.post(new ThunkAction() {
                        @Override
                        public final void run() {
                            try {
                                // Selected cells are painted whole, as bold takes them, not the text between their ends.
                                if (pane.getLorvoriaCaret().isInSelection()) {
                                    // Takes a copy of the selected elements, so the caret's own
                                    // list is not handed to the modifier.
                                    modifier.adjustCharacterAttributesForElementSelection(pane.getLorvoriaCaret().getSelectedElementsCopy(),
                                            format, paintedKeys());
                                } else {
                                    // The selection ends are read when the task runs, not at the
                                    // release.
                                    modifier.adjustCharacterAttributes(pane.getSelectionStart(), pane.getSelectionEnd(), format,
                                            paintedKeys());
                                }
                            } catch (BadLocationException ex) {
                                log.error("Failed to paint the format.", ex);
                            }
                        }
                    });
                    // Broadcast here in the mouse handler rather than in the task, so it goes out
                    // even when the paint later fails.
                    broadcaster.broadcastSimpleEvent(TextEvent.FORMAT_PAINTER_OFF);
                }
            }
        });
        return new EventListener() {
            @Override
            public final void raiseEvent(final TextEvent event) {
                // Read on every event, including commands the switch ignores. A pane whose kit is
                // not an EditLiveEditorKit makes this cast throw.
                final EditLiveEditorKit kit = (EditLiveEditorKit) pane.getEditorKit();
                switch (event.getActionCommand()) {
                case TextEvent.BOLD_ACTION:
                    // Logical emphasis writes strong and em rather than b and i.
                    editor.post(StyleSpecToggleAction.createBoldTask(modifier, pane, kit,
                            editor.getConfig().isLogicalEmphasisOn()));
                    break;
                case TextEvent.ITALIC_ACTION:
                    editor.post(StyleSpecToggleAction.createItalicTask(modifier, pane, kit,
                            editor.getConfig().isLogicalEmphasisOn()));
                    break;
                case TextEvent.UNDERLINE_ACTION:
                    // LineDecoration builds the whole task itself; the other toggles are wrapped
                    // here.
                    editor.post(LineDecoration.createAction(modifier, pane, kit.getComponentCallback()));
                    break;
                case TextEvent.STRIKE_ACTION:
                    editor.post(new ThunkAction() {
                        @Override
                        public final void run() {
                            LineDecoration.STRIKETHROUGH.apply(modifier, pane, kit.getComponentCallback());
                        }
                    });
                    break;
                case TextEvent.SUP_ACTION:
                    editor.post(new ThunkAction() {
                        @Override
                        public final void run() {
                            VerticalAlignToggle.toggleSuperscript(modifier, pane);
                        }
                    });
                    break;
                case TextEvent.SUB_ACTION:
                    editor.post(new ThunkAction() {
                        @Override
                        public final void run() {
                            VerticalAlignToggle.toggleSubscript(modifier, pane);
                        }
                    });
                    break;
                case TextEvent.REMOVE_FORMATTING_ACTION:
                    editor.post(new ThunkAction() {
                        @Override
                        public final void run() {
                            ClearFormatting.apply(modifier, pane, kit);
                        }
                    });
                    break;
                case TextEvent.FONT_SIZE_ACTION:
                    // The event carries the size: 1 to 7 as its number, any other size as its text.
                    post(new FontSizeFormat(event));
                    break;
                case TextEvent.FONT_TYPE_ACTION:
                    // The face arrives as the event's extra string.
                    post(new FontFaceFormat(event.getExtraString()));
                    break;
                case TextEvent.FORMAT_PAINTER_ACTION:
                    // An empty slot means the painter is off, so this command turns it on;
                    // otherwise it turns it off.
                    if (painted[0] == null) {
                        final AttributeSet at = pane.getCharacterAttributes();
                        final MutableAttributeSet copy = new AttributeSetImpl();
                        for (final Object key : paintedKeys()) {
                            // isDefined looks only at this set, not at the sets it resolves
                            // through, so inherited formatting is not copied.
                            if (at.isDefined(key)) {
                                // A copy of a set (the span's), so edits of the source leave it.
                                final Object value = at.getAttribute(key);
                                copy.addAttribute(key, value instanceof AttributeSet ? AttributeCopier.copy((AttributeSet) value) : value);
                            }
                        }
                        // Only the painted keys the caret's attributes define are kept. For
                        // example, a caret in bold text with no span gives a copy without the span
                        // key, and the paint can then replace the target's span.
                        painted[0] = copy;
                        broadcaster.broadcastSimpleEvent(TextEvent.FORMAT_PAINTER_ON);
                    } else {
                        painted[0] = null;
                        broadcaster.broadcastSimpleEvent(TextEvent.FORMAT_PAINTER_OFF);
                    }
                    break;
                default:
                    // Returning skips setHandled below.
                    return;
                }
                event.setHandled(true);
            }

            // Shared by the two font actions. The component callback is fetched when the task
            // runs, from the kit the pane had when the command came.
            private void post(final CharacterFormatAction format) {
                final EditLiveEditorKit kit = (EditLiveEditorKit) pane.getEditorKit();
                editor.post(new ThunkAction() {
                    @Override
                    public final void run() {
                        format.apply(modifier, pane, kit.getComponentCallback());
                    }
                });
            }
        };
    }

    /** The formatting the painter copies and replaces: what remove formatting clears, and the span. */
    private static List<Object> paintedKeys() {
        // A new list each call, so adding the span never changes the list ClearFormatting returns.
        final List<Object> keys = new ArrayList<Object>(ClearFormatting.attributeKeys());
        // With the span key, the paint also copies and replaces the span's whole attribute set,
        // not just the keys remove formatting clears.
        keys.add(HTML.Tag.SPAN);
        return keys;
    }
}
