package app.editor;

import com.lorvoria.editlive.common.EditorController;
import com.lorvoria.editlive.common.EditorTextUtils;
import com.lorvoria.editlive.common.EventListener;
import com.lorvoria.editlive.common.TextEvent;
import com.lorvoria.editlive.java2.editor.context.EditorContext;
import com.lorvoria.editlive.java2.editor.operation.OperationManager;

import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JOptionPane;
import javax.swing.text.Element;
import javax.swing.text.Position;

/**
 * Moves the caret where another part of the editor points: to a position (284), or over an
 * element (208), as the element path and the accessibility and table header tools ask; finds
 * and replaces (77); looks the word at the caret up in the thesaurus (293) and puts a synonym
 * in its place (294); types at the caret the symbol chosen in the symbol dialog (47), or the
 * date or time chosen in the date dialog (260); pastes the clipboard's plain text (252); imports
 * a word processor file (312); and shows the word and character counts (45).
 */
public final class CaretListenerFactory {

    private CaretListenerFactory() {
    }

    /**
     * The pane and controller are read anew on each event, and only the commands in the switch are
     * marked handled.
     */
    public static EventListener createListener(final EditorContext editor) {
        return new EventListener() {
            @Override
            public final void raiseEvent(final TextEvent event) {
                final EditLivePane pane = editor.getEditor();
                final EditorController controller = editor.getOwner().getContext();
                switch (event.getActionCommand()) {
                case TextEvent.SET_CARET_POSITION:
                    // Later, once the sender has finished what it is doing: the table header tool
                    // leaves its header mode only after asking for the caret.
                    for (final Position position : TypeCasts.castOrEmpty(event.getExtraObject(), Position.class)) {
                        Dispatch.runLater(new ThunkAction() {
                            @Override
                            public final void run() {
                                // A whole document's accessibility issue lies at its end position, past its last offset.
                                pane.setCaretPosition(Math.min(position.getOffset(), pane.getDocument().getLength()));
                                pane.requestFocus();
                            }
                        });
                    }
                    break;
                case TextEvent.SELECT_NODE_ACTION:
                    for (final Element element : TypeCasts.castOrEmpty(event.getExtraObject(), Element.class)) {
                        // An element's end may lie past the document's last offset.
                        pane.setCaretPosition(element.getStartOffset());
                        pane.moveCaretPosition(Math.min(element.getEndOffset(), pane.getDocument().getLength()));
                        // Focus returns to the pane so the selection shows and typing replaces it.
                        pane.requestFocus();
                    }
                    break;
                case TextEvent.FIND_ACTION:
                    FindReplaceDialog.show(pane, controller.eventBroadcaster, editor.getOwner(),
                            editor.getOwner().getOperationManager(), editor.getModifier(), ImmediateRunner.getInstance());
                    break;
                case TextEvent.THESAURUS_DIALOG_ACTION:
                    ThesaurusManager.showDialog(controller, pane);
                    break;
                case TextEvent.REPLACE_WORD_ACTION:
                    // Posted through the editor rather than run inside raiseEvent.
                    editor.post(new ThunkAction() {
                        @Override
                        public final void run() {
                            // The word arrives as the event's extra string and replaces the
                            // current selection.
                            new SelectionReplacer(pane).replace(new ThesaurusWord(event.getExtraString(), true));
                        }
                    });
                    break;
                case TextEvent.INSERT_SYMBOL_ACTION:
                    editor.post(new ThunkAction() {
                        @Override
                        public final void run() {
                            // Each symbol the dialog yields replaces the selection; when it yields
                            // none, the text stays as it is.
                            for (final String symbol : SymbolDialog.show(pane, editor.getConfig())) {
                                pane.replaceSelection(symbol);
                            }
                        }
                    });
                    break;
                case TextEvent.INSERT_DATE_TIME_ACTION:
                    editor.post(new ThunkAction() {
                        @Override
                        public final void run() {
                            // The dialog belongs to the frame that holds the pane.
                            final DateFormatDialog dialog = new DateFormatDialog(JOptionPane.getFrameForComponent(pane));
                            dialog.addComponent(pane);
                            // Each action from the dialog puts the chosen format's text in place
                            // of the selection.
                            dialog.addActionListener(new ActionListener() {
                                @Override
                                public final void actionPerformed(final ActionEvent e) {
                                    pane.replaceSelection(dialog.getSelectedFormat());
                                }
                            });
                            dialog.setVisible(true);
                        }
                    });
                    break;
                case TextEvent.PASTE_SPECIAL_ACTION:
                    editor.post(new ThunkAction() {
                        @Override
                        public final void run() {
                            // The pane is passed as the requestor of the clipboard contents.
                            final Transferable contents = Toolkit.getDefaultToolkit().getSystemClipboard().getContents(pane);
                            // Only the first plain-text flavour is pasted; when the clipboard
                            // offers none, nothing happens.
                            for (final DataFlavor flavor : contents.getTransferDataFlavors()) {
                                if (flavor.getMimeType().startsWith("text/plain")) {
                                    new ClipboardPasteHandler(controller, editor.getModifier()).paste(pane, flavor, contents);
                                    return;
                                }
                            }
                        }
                    });
                    break;
                case TextEvent.IMPORT_WORD_DOCUMENT:
                    // The import leaves the document on the clipboard, as the word processor gives it.
                    if (ImportHelper.chooseAndImport(pane)) {
                        // When chooseAndImport gives false, no paste event is sent.
                        controller.eventBroadcaster.broadcastSimpleEvent(TextEvent.PASTE_ACTION);
                    }
                    break;
                case TextEvent.WORD_COUNT_ACTION:
                    // Both counts are taken with the same operation manager and shown on two lines
                    // of one message.
                    final OperationManager operations = editor.getOwner().getOperationManager();
                    JOptionPane.showMessageDialog(pane,
                            WordCounter.countWords(pane.getDocument(), operations) + "\n"
                                    + EditorTextUtils.countCharacters(pane.getDocument(), operations, true),
                            ResourceStrings.getString(261), JOptionPane.INFORMATION_MESSAGE);
                    break;
                default:
                    // Returns without setHandled, so only the commands above are marked handled.
                    return;
                }
                event.setHandled(true);
            }
        };
    }
}
