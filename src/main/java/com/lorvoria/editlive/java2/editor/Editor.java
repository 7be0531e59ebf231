package com.lorvoria.editlive.java2.editor;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.common.EditorController;
import com.lorvoria.editlive.common.EditorTextUtils;
import com.lorvoria.editlive.common.EventListener;
import com.lorvoria.editlive.common.TextEvent;
import com.lorvoria.editlive.java2.config.ConfigItem;
import com.lorvoria.editlive.java2.config.ConfigSettings;
import com.lorvoria.editlive.java2.editor.actionhandler.ActionManager;
import com.lorvoria.editlive.java2.editor.lists.ListActions;
import com.lorvoria.editlive.java2.editor.operation.OperationManager;
import com.lorvoria.editlive.java2.editor.operation.TrackChangesManager;
import com.lorvoria.editlive.mode.EditorMode;
import com.lorvoria.editlive.spelling.SpellerLoader;

import app.editor.Acceptor;
import app.editor.ActionEntry;
import app.editor.BooleanPair;
import app.editor.CaretSnapshot;
import app.editor.ChangeHandler;
import app.editor.ClipboardPasteHandler;
import app.editor.ClipboardTransferable;
import app.editor.Dispatch;
import app.editor.EditLivePane;
import app.editor.EditorCaret;
import app.editor.SourceEditorPane;
import app.editor.EditorRegistry;
import app.editor.EditorUndoManager;
import app.editor.FlavorSelector;
import app.editor.GuardedTextUI;
import app.editor.HtmlConverter;
import app.editor.Mapper;
import app.editor.Maybe;
import app.editor.ModeEvents;
import app.editor.NamedEntry;
import app.editor.ActionPopupMenu;
import app.editor.SizeScrollPanel;
import app.editor.TableKeyHandler;
import app.editor.TagStateSource;
import app.editor.StateEventBroadcaster;
import app.editor.ThrowingThunk;
import app.editor.Thunk;
import app.editor.ThunkAction;
import app.editor.UndoTarget;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.event.ActionEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelListener;
import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.Arrays;
import java.util.Collection;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;
import javax.swing.event.UndoableEditEvent;
import javax.swing.event.UndoableEditListener;
import javax.swing.plaf.TextUI;
import javax.swing.text.BadLocationException;
import javax.swing.text.Element;
import javax.swing.text.JTextComponent;
import javax.swing.undo.CompoundEdit;
import javax.swing.undo.UndoManager;

/**
 * The editor component: the design pane over the HTML document and the code pane over its
 * source, shown one at a time. It answers the editing commands that the toolbar and menus
 * broadcast (undo, redo, clipboard, select all, design and code view) and keeps the undo history
 * as snapshots of the document text and caret.
 */
public class Editor extends JPanel implements UndoableEditListener, UndoTarget, EventListener {

    static final Log log = LogFactory.getLog(Editor.class);

    /** Reads the design pane of an editor. */
    public static final Mapper<Editor, EditLivePane> EDITOR_PANE = new Mapper<Editor, EditLivePane>() {
        @Override
        public EditLivePane apply(Editor editor) {
            return editor.getPane();
        }
    };

    /** Key under which each pane carries the editor that keeps its undo history. */
    private static final String UNDO_TARGET_PROPERTY = "docListener";
    /** The page width event: its number is the width, -1 for the editor's own width. */
    private static final int PAGE_WIDTH = TextEvent.PAGE_WIDTH;

    final EditorController controller;
    final OperationDocumentModifier documentModifier;
    final EditLivePane textComponent;
    EditorDocument document;

    /** The factory's flag (set by the applet, not by the bean); the source view does not go by it. */
    private final boolean securityRestrictsSourceEditing;
    private final UndoManager undoManager;
    private final TrackChangesManager trackChanges;
    private final EditorUndoManager undoHistory;
    private final StateEventBroadcaster stateBroadcaster;
    private final ActionManager actionHandler;
    private final ActionPopupMenu popupMenu;
    private final HtmlConverter converter;
    private final ThunkAction crashHandler;
    private final ConfigItem rootItem;
    private final ConfigSettings settings;
    private final EditLiveEditorKit editorKit;
    private final SourceEditorPane sourcePane;
    private final JScrollPane designScroll;
    private final JPanel designCard = new JPanel(new BorderLayout());
    private final JScrollPane sourceScroll;
    private final CardSwitcher<EditMode> cards = new CardSwitcher<EditMode>();
    private final ModeToggle mode = new ModeToggle(EditMode.DESIGN);
    private final ClipboardPasteHandler pasteHandler;
    private final TaskQueue taskQueue = new TaskQueue();
    private final StatusBar statusBar = new StatusBar();

    /** Edits are grouped into this while an update runs. */
    private CompoundEdit update;
    private SpellerLoader speller;
    /** While false, document edits are not noted in the undo history (events 232 and 233). */
    private boolean recordingUndo = true;

    public Editor(final EditorController controller,
                  final boolean securityRestrictsSourceEditing,
                  final UndoManager undoManager,
                  final TrackChangesManager trackChanges,
                  final EditorUndoManager undoHistory,
                  final OperationDocumentModifier documentModifier,
                  final StateEventBroadcaster stateBroadcaster,
                  final ActionManager actionHandler,
                  final ActionPopupMenu popupMenu,
                  final HtmlConverter converter,
                  final EditorCaret caret,
                  final ThunkAction crashHandler,
                  final ConfigItem rootItem,
                  final ConfigSettings settings) {
        super(new BorderLayout());
        this.controller = controller;
        this.securityRestrictsSourceEditing = securityRestrictsSourceEditing;
        this.undoManager = undoManager;
        this.trackChanges = trackChanges;
        this.undoHistory = undoHistory;
        this.documentModifier = documentModifier;
        this.stateBroadcaster = stateBroadcaster;
        this.actionHandler = actionHandler;
        this.popupMenu = popupMenu;
        this.converter = converter;
        this.crashHandler = crashHandler;
        this.rootItem = rootItem;
        this.settings = settings;

        editorKit = new EditLiveEditorKit(controller);
        textComponent = EditLivePane.create(caret, documentModifier, editorKit, controller.eventBroadcaster,
                new Mapper<TextUI, TextUI>() {
                    @Override
                    public TextUI apply(TextUI ui) {
                        // A paint that runs out of memory or time closes the editor: the host's
                        // crash screen and crash listeners take over.
                        return new GuardedTextUI(ui, controller.getLoadTracker(), crashHandler);
                    }
                },
                modifiedFlag());
        document = textComponent.getLorvoriaDocument();
        EditorRegistry.register(textComponent);
        textComponent.putClientProperty(UNDO_TARGET_PROPERTY, this);
        textComponent.addCaretListener(new CaretListener() {
            @Override
            public void caretUpdate(CaretEvent e) {
                // The state is read from the input attributes, which the kit's own caret listener
                // would bring up to the caret only after this one.
                editorKit.updateCaret(textComponent);
                stateBroadcaster.dispatch(textComponent);
            }
        });
        // Views that take the mouse (embeds, decorated tags) get the events over them.
        final ViewMouseDispatcher viewMouse = new ViewMouseDispatcher(textComponent);
        textComponent.addMouseListener(viewMouse);
        textComponent.addMouseMotionListener(viewMouse);
        // In a list, Enter breaks the item (an empty one leaves the list) and Backspace at an item's
        // start takes it out of the list; selected cells are left to the keys' table handling.
        // Backspace and delete keep to the table cell, or remove a wholly selected table.
        final TableKeyHandler tableKeys = new TableKeyHandler(new TableKeyHandler.KeyCallback() {
            public void onDelete() {
            }

            public boolean shouldDeleteCells(Collection<Element> selection) {
                return false;
            }
        }, textComponent);
        textComponent.addKeyListener(new KeyAdapter() {
            @Override
            public void keyPressed(KeyEvent e) {
                // The caret is kept before the key acts, so an undo step made by this key has the
                // caret from before it.
                undoHistory.keepCaret(Editor.this);
                final int key = e.getKeyCode();
                // Because && binds tighter than ||, Enter counts only without modifiers, while
                // Backspace and Delete count with any modifiers. Nothing here runs while the caret
                // is inside a selection.
                if (textComponent.isEditable() && (key == KeyEvent.VK_ENTER && e.getModifiersEx() == 0 || key == KeyEvent.VK_BACK_SPACE || key == KeyEvent.VK_DELETE)
                        && ListActions.getSelectedListType(textComponent).isPresent() && !textComponent.getLorvoriaCaret().isInSelection()) {
                    try {
                        if (key == KeyEvent.VK_ENTER) {
                            // Enter in a list is always consumed. Delete and Backspace are
                            // consumed only when the list handler reports that it acted.
                            e.consume();
                            ListActions.normalizeListCaret(textComponent);
                        } else if (key == KeyEvent.VK_DELETE ? ListActions.handleDeleteInList(textComponent)
                                : ListActions.handleBackspaceInList(textComponent)) {
                            e.consume();
                        }
                    } catch (IOException | BadLocationException ex) {
                        log.error("Failed to edit the list.", ex);
                    }
                }
                // Table handling runs only when the list handling left the key unconsumed, so one
                // key is never handled twice.
                if (!e.isConsumed() && textComponent.isEditable()
                        && (key == KeyEvent.VK_BACK_SPACE || key == KeyEvent.VK_DELETE)) {
                    tableKeys.handleKeyEvent(e);
                }
            }
        });
        textComponent.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                // A double-click runs the properties action the configuration gives the element
                // at the caret.
                if (e.getClickCount() == 2 && actionHandler != null) {
                    for (ActionEntry entry : actionHandler.getDoubleClickAction(TagStateSource.collectTags(textComponent))) {
                        entry.getAction().actionPerformed(new ActionEvent(textComponent, ActionEvent.ACTION_PERFORMED, "doubleclick"));
                    }
                }
            }
        });
        if (popupMenu != null) {
            textComponent.addMouseListener(new MouseAdapter() {
                @Override
                public void mousePressed(MouseEvent e) {
                    // The popup trigger is checked on both press and release because platforms
                    // differ in which of the two carries it.
                    showPopup(e);
                }

                @Override
                public void mouseReleased(MouseEvent e) {
                    showPopup(e);
                }
            });
        }
        documentModifier.setTextPane(textComponent);
        pasteHandler = new ClipboardPasteHandler(controller, documentModifier);

        sourcePane = SourceEditorPane.create(true, new KeyAdapter() {
                }, this, new CaretListener() {
                    @Override
                    public void caretUpdate(CaretEvent e) {
                        // Cut and copy follow the source's selection, as the design view's state events do.
                        controller.eventBroadcaster.broadcastSimpleEvent(e.getDot() != e.getMark()
                                ? TextEvent.SOME_TEXT_SELECTED : TextEvent.NO_TEXT_SELECTED);
                    }
                }, new ThunkAction() {
                    @Override
                    public void run() {
                        log.debug("Paste into the code view failed.");
                    }
                }, modifiedFlag(), controller.eventBroadcaster);
        sourcePane.putClientProperty(UNDO_TARGET_PROPERTY, this);

        designScroll = BorderedScrollPane.create(textComponent, controller);
        sourceScroll = new JScrollPane(sourcePane);
        designCard.add(designScroll, BorderLayout.CENTER);
        cards.addCard(designCard, EditMode.DESIGN);
        cards.addCard(sourceScroll, EditMode.CODE);
        cards.showCard(EditMode.DESIGN);
        add(cards.getComponent(), BorderLayout.CENTER);

        // (ConfigSettings.isReadOnly is the outputXHTML flag; the read-only mode is EditorPanel's.)
        document.addUndoableEditListener(this);
        controller.eventBroadcaster.addListener(this);
    }

    /** Marks the editor modified when a pane reports its first change. */
    private ChangeHandler<BooleanPair> modifiedFlag() {
        return new ChangeHandler<BooleanPair>() {
            @Override
            public void onChange(BooleanPair old, BooleanPair updated) {
                // The notice goes out only when the first flag turns from false to true, so later
                // changes do not report the modification again.
                if (updated.getFirst() && !old.getFirst()) {
                    notifyChanged();
                }
            }
        };
    }

    private void showPopup(MouseEvent e) {
        if (e.isPopupTrigger()) {
            popupMenu.show(e.getComponent(), e.getX(), e.getY());
        }
    }

    // ---- the panes

    public final EditLivePane getPane() {
        return textComponent;
    }

    public final EditLivePane getEditorPane() {
        return textComponent;
    }

    public final EditLivePane getDesignPane() {
        return textComponent;
    }

    public final EditLivePane getDesignTextPane() {
        return textComponent;
    }

    public final EditLivePane getTextComponent() {
        return textComponent;
    }

    public final JTextComponent getTextArea() {
        return textComponent;
    }

    /** The component that takes the focus in design view. */
    public final Component getDesignComponent() {
        return textComponent;
    }

    /** The component that takes the focus in code view. */
    public final Component getCodeComponent() {
        return sourcePane;
    }

    public final SourceEditorPane getSourcePane() {
        return sourcePane;
    }

    /** The component that dialogs of this editor are shown over. */
    public final Component getEditorComponent() {
        return this;
    }

    public final JScrollPane getDesignScroll() {
        return designScroll;
    }

    public final JScrollPane getScrollPane() {
        return designScroll;
    }

    /** The component that renders the document. */
    public final Component getRenderer() {
        return textComponent;
    }

    public final StatusBar getStatusBar() {
        return statusBar;
    }

    // ---- the document

    public final EditorDocument getDocument() {
        return document;
    }

    public final EditorDocument getEditorDocument() {
        return document;
    }

    public final EditorDocument getHtmlDocument() {
        return document;
    }

    public final EditorDocument getDisplayMode() {
        return document;
    }

    public final OperationDocumentModifier getDocumentModifier() {
        return documentModifier;
    }

    public final OperationManager getOperationManager() {
        return trackChanges;
    }

    public final ConfigSettings getSettings() {
        return settings;
    }

    public final EditorController getContext() {
        return controller;
    }

    public final TaskQueue getTaskQueue() {
        return taskQueue;
    }

    /** Calls back with the pane after a format change, so the input attributes follow the caret. */
    final Acceptor<JTextComponent> getSourceSupplier() {
        return editorKit.getComponentCallback();
    }

    /**
     * Reads the HTML into the document, replacing what it held. It runs as a batch of the
     * document, so what the host sets loads into a read-only editor too (typing stays blocked).
     */
    final void setDocumentText(String text) {
        // The tracked changes saved with the text are read after it, from its change markers.
        final String plain = trackChanges.extractTrackChanges(text);
        // Server code (<% %>, <?php ?> ...) is shown as the custom tag placeholders.
        String converted = converter == null ? plain : converter.extractServerTags(plain);
        // A body that starts with a comment is given its body tag: the parser reports a
        // comment before any tag as one before the page (kept aside, not in the body). So is one
        // that starts with a change marker, which would otherwise give its attributes to the
        // paragraph after it.
        final String lower = converted.toLowerCase();
        // The test reads the lowered copy but wraps the converted text, so the case of the markup
        // is kept. For example, "<!-- note --><p>a</p>" becomes "<body><!-- note
        // --><p>a</p></body>". A text that already has an html or body tag is left as it is.
        if ((lower.trim().startsWith("<!--") || lower.trim().startsWith("<change")) && !lower.contains("<html") && !lower.contains("<body")) {
            converted = "<body>" + converted + "</body>";
        }
        // An empty text is read as the empty page the editor starts with (a head and a body
        // paragraph): read as itself it gives no elements and the document is left without them.
        if (lower.trim().isEmpty()) {
            converted = "<html><body></body></html>";
        }
        final String html = converted;
        final EditorDocument target = document;
        // Read against the base the host set last, unless the text names its own.
        target.setBase(controller.getBaseUrl());
        recordingUndo = false;
        // The change tracking hears none of the read: the changes saved with the text follow it.
        final boolean tracking = Arrays.asList(target.getDocumentListeners()).contains(trackChanges);
        target.removeDocumentListener(trackChanges);
        try {
            target.runBatch(new ThrowingThunk<Exception>() {
                @Override
                public void run() throws Exception {
                    // The whole content is removed first and the HTML is read in at 0, so nothing
                    // of the old page is left in front of or behind the new one.
                    target.remove(0, target.getLength());
                    editorKit.read(new StringReader(html), target, 0);
                    // The changes of the text replaced go; those saved with this one come back.
                    trackChanges.reset();
                    trackChanges.importOperations(target, controller.getTagController().getCustomTags(), controller.getEffectiveCharset());
                }
            });
        } catch (IOException e) {
            log.error("Unable to read the document text", e);
        } catch (BadLocationException e) {
            log.error("Unable to read the document text", e);
        } catch (RuntimeException e) {
            throw e;
        } catch (Exception e) {
            log.error("Unable to read the document text", e);
        } finally {
            recordingUndo = true;
            if (tracking) {
                target.addDocumentListener(trackChanges);
            }
        }
    }

    /**
     * The document's HTML, with the server code of its custom tag placeholders and the stored
     * inner markup of its objects, videos and audios written back.
     */
    private String getDocumentText() {
        final String html = HtmlConverter.unwrapContent(getMarkedUpText(), controller.getEffectiveCharset());
        return converter == null ? html : converter.restoreServerTags(html);
    }

    /**
     * The design pane's HTML; with tracked changes, a copy of the document with the changes marked
     * up in it, and their XML in a div at the body's end, as setDocumentText reads them back.
     */
    private String getMarkedUpText() {
        // The live changes are marked up for the time of the read, so a read from another thread
        // (a host's) is done on the Swing thread, where typing moves them.
        if (trackChanges.getOperationCount() > 0 && !SwingUtilities.isEventDispatchThread()) {
            // On the event thread the test above is false, so this nested call takes the direct
            // path and does not recurse again.
            return Dispatch.awaitValue(new Thunk<String>() {
                @Override
                public String get() {
                    return getMarkedUpText();
                }
            });
        }
        final String html = textComponent.getText();
        // Without tracked changes the pane's HTML is returned as it is. The copy below is only
        // made when changes have to be marked up.
        if (trackChanges.getOperationCount() == 0) {
            return html;
        }
        try {
            final EditorDocument copy = (EditorDocument) editorKit.createDefaultDocument();
            editorKit.read(new StringReader(html), copy, 0);
            final String changes = trackChanges.serialize(copy, controller.getEffectiveCharset());
            final StringWriter out = new StringWriter();
            editorKit.write(out, copy, 0, copy.getLength() + 1);
            final String marked = out.toString();
            // If the written copy had no closing body tag, end would be -1 and substring would
            // throw. The catch below then returns the unmarked HTML.
            final int end = marked.lastIndexOf("</body>");
            // The changes go just before the last closing body tag. For example,
            // "...<p>x</p></body></html>" becomes "...<p>x</p><div>CHANGES</div></body></html>".
            return marked.substring(0, end) + "<div>" + changes + "</div>" + marked.substring(end);
        } catch (Exception e) {
            log.error("Unable to write the tracked changes", e);
            return html;
        }
    }

    /** Shows the document in the design pane. */
    final void installDocument(EditorDocument doc) {
        document = doc;
        // The same document is installed again by File > New and Open: the manager listens once.
        doc.removeDocumentListener(trackChanges);
        doc.addDocumentListener(trackChanges);
        ((RuleSource) doc.getStyleSheet()).setOperationManager(trackChanges);
        textComponent.setDocument(doc);
        if (mode.isCode()) {
            // While the code view shows, it is reloaded with the new document. Recording is off
            // for the load, so the load is no undo step.
            recordingUndo = false;
            sourcePane.loadContent(true, getDocumentText());
            recordingUndo = true;
        }
        textComponent.moveCaretToBodyStart();
        // The history is cleared and then given the new text and caret as its starting point, so
        // the first undo cannot reach back into the previous document.
        undoHistory.reset();
        undoHistory.setPendingState(getText(), getSelection());
        undoHistory.broadcastState();
    }

    /**
     * Loads a whole page: its style rules and base go to the document before it is shown. A style
     * sheet alone (no html or body of its own) takes the place of the page's styles around the
     * body the editor holds.
     */
    public final void loadTemplate(String template) {
        final String lower = template.toLowerCase();
        // A template with its own html or body tag is loaded whole. Otherwise only its style
        // content is kept and wrapped around the current body. For example, "p{color:red}" gives
        // "<html><head><style>p{color:red}</style></head><body>...current text...</body></html>".
        final String html = lower.contains("<html") || lower.contains("<body") ? template
                : "<html><head><style>" + HtmlConverter.extractStyleContent(template) + "</style></head><body>"
                        + EditorTextUtils.normaliseHtml(getText()) + "</body></html>";
        // This is null when the page has no style element, so the task gets no style source.
        final String styles = html.toLowerCase().contains("<style") ? html : null;
        // The task loads into a fresh document, not into the one shown so far.
        document = (EditorDocument) editorKit.createDefaultDocument();
        new DocumentLoadTask(new TaskContext(styles), html, controller.getBaseUrl()).run();
    }

    /** Replaces the document with the given HTML and clears the history. */
    final void setHtml(String html) {
        // The editor switches to design view first, so the HTML is read into the document that is
        // shown. If the source had been edited, it is read in first and then overwritten here.
        showMode(EditMode.DESIGN, true);
        setDocumentText(html);
        // Installing the same document again resets the undo history, so the new HTML starts a
        // clean history.
        installDocument(document);
    }

    /** Clears the document, its history and its file. */
    final void resetEditor() {
        setHtml("<html><body></body></html>");
        controller.setEditorModified(false);
        controller.setConfigFilePath(null);
    }

    // ---- the text

    /** The HTML of the view that shows: the document in design view, the source in code view. */
    @Override
    public final String getText() {
        return mode.isCode() ? sourcePane.getText() : getDocumentText();
    }

    /** The focus goes to the view that shows (undo asks it back for the text), not to the panel. */
    @Override
    public final void requestFocus() {
        (mode.isCode() ? sourcePane : textComponent).requestFocus();
    }

    public final String getSelectedText() {
        return mode.isCode() ? sourcePane.getSelectedText() : textComponent.getSelectedText();
    }

    /**
     * Puts the text into the editor. With no string to replace, the text becomes the whole
     * document; otherwise the first occurrence of that string in the current HTML is replaced.
     * With refresh set the design view is laid out again.
     */
    public final void replaceText(String text, String toReplace, boolean refresh) {
        final String html;
        if (toReplace == null) {
            html = text;
        } else {
            final String current = getText();
            final int at = current.indexOf(toReplace);
            // Only the first occurrence is replaced. For example, current "<p>a</p><p>a</p>",
            // toReplace "a" and text "b" give "<p>b</p><p>a</p>". When the string is not found,
            // the current HTML is kept unchanged.
            html = at < 0 ? current : current.substring(0, at) + text + current.substring(at + toReplace.length());
        }
        if (mode.isCode()) {
            // Pending edits are flushed before and after the load, so the load stays apart from
            // the steps around it.
            undoHistory.restoreFrom(this);
            recordingUndo = false;
            sourcePane.loadContent(true, html);
            recordingUndo = true;
            // As if typed into the source, so the design view takes it when it shows again.
            sourcePane.setState(BooleanPair.ofTrue());
            // As in the design view, the load is a step of its own only over an undo history.
            if (undoHistory.canUndo()) {
                undoHistory.syncFrom(this);
            }
            undoHistory.restoreFrom(this);
        } else {
            undoHistory.restoreFrom(this);
            setDocumentText(html);
            // Loaded over an undo history, the text is a step of its own: the flush records what
            // it replaced.
            if (undoHistory.canUndo()) {
                undoHistory.syncFrom(this);
            }
            undoHistory.restoreFrom(this);
            notifyChanged();
        }
        if (refresh) {
            refresh();
        }
    }

    /** Inserts HTML at the caret of the view that shows. */
    public final void insertHtml(final String html) {
        if (mode.isCode()) {
            undoHistory.restoreFrom(this);
            sourcePane.replaceSelection(html);
            undoHistory.restoreFrom(this);
            return;
        }
        runEditorAction(new ThunkAction() {
            @Override
            public void run() {
                try {
                    documentModifier.insertHtml(textComponent.getCaretPosition(), html);
                } catch (BadLocationException e) {
                    log.error("Unable to insert HTML at the caret", e);
                }
            }
        });
    }

    // ---- modes

    /**
     * The host's loader of the spell checker (ELJBean.setSpellerLoader): the spell checking makes
     * its checker through it from then on.
     */
    public final void setSpeller(SpellerLoader loader) {
        this.speller = loader;
    }

    public final SpellerLoader getSpeller() {
        return speller;
    }

    public final EditorMode getMode() {
        return mode.isCode() ? EditorMode.CODE : EditorMode.DESIGN;
    }

    public final EditorMode getEditorMode() {
        return getMode();
    }

    public final void switchToDesignView() {
        showMode(EditMode.DESIGN, true);
    }

    /**
     * Moves the text across when the view changes: the code pane gets the document's HTML, and the
     * document is rebuilt from the source when design view comes back. A switch asked for by a mode
     * event is not announced again: its listeners, the page's switchMode callback among them, have
     * heard that event.
     */
    private void showMode(EditMode next, boolean announce) {
        if (next == EditMode.CODE && mode.isDesign()) {
            // The configuration alone decides (the applet passes its constructor flag set).
            if (!settings.isSourceEditorEnabled()) {
                return;
            }
            // Showing the document's source is no edit: it is not recorded and leaves it clean. The
            // design view's edits are flushed first, so an undo in the source gives the source shown.
            undoHistory.restoreFrom(this);
            recordingUndo = false;
            sourcePane.loadContent(true, getDocumentText());
            recordingUndo = true;
        } else if (next == EditMode.DESIGN && mode.isCode()) {
            // The document is rebuilt only when the source was changed. An untouched source leaves
            // the document, its caret and its tracked changes as they were.
            if (sourcePane.getState().getFirst()) {
                undoHistory.restoreFrom(this);
                setDocumentText(sourcePane.getText());
                undoHistory.restoreFrom(this);
            }
        } else {
            // A request for the mode already shown does nothing and announces nothing.
            return;
        }
        mode.setMode(next);
        cards.showCard(next);
        (next.isCode() ? sourcePane : textComponent).requestFocusInWindow();
        if (announce) {
            ModeEvents.scheduleModeEvent(getMode(), controller.eventBroadcaster);
        }
    }

    // ---- refresh

    /** Lays the design view out again. */
    public final void refresh() {
        textComponent.revalidate();
        textComponent.repaint();
    }

    /** Rebuilds the design view from the document. */
    public final void refreshView() {
        document.fireFullChange();
        refresh();
    }

    /** Rebuilds the views after the style sheet changed. */
    public final void refreshStyles() {
        refreshView();
    }

    /** Marks the editor modified and tells the host. */
    public final void notifyChanged() {
        document.markChanged();
        controller.setEditorModified(true);
    }

    // ---- batched changes

    /** Starts an update whose edits undo as one step. */
    public final void beginUpdate() {
        undoHistory.restoreFrom(this);
        update = new CompoundEdit();
    }

    /** Leaves the changes of the running update out of change tracking. */
    public final void disableTracking() {
        documentModifier.pauseTracking();
    }

    /** Ends the update begun by beginUpdate and turns change tracking back on. */
    public final void endUpdate() {
        documentModifier.resumeTracking();
        // Without a matching beginUpdate, update is null: change tracking is resumed and the
        // pending state is flushed, but no compound edit is added.
        if (update != null) {
            update.end();
            undoManager.addEdit(update);
            update = null;
        }
        undoHistory.restoreFrom(this);
        notifyChanged();
    }

    /** Runs an editing action on the event thread as one undo step. */
    final void runEditorAction(final ThunkAction action) {
        Dispatch.runNowOrLater(new ThunkAction() {
            @Override
            public void run() {
                undoHistory.restoreFrom(Editor.this);
                action.run();
                undoHistory.restoreFrom(Editor.this);
                // The caret's own updates came during the change: the pickers show what it made.
                stateBroadcaster.dispatch(textComponent);
            }
        });
    }

    // ---- undo

    @Override
    public void undoableEditHappened(UndoableEditEvent e) {
        // During an update the edits gather in one compound edit, which endUpdate adds to the
        // manager as a single step. Outside an update each edit goes straight to the manager.
        if (update != null) {
            update.addEdit(e.getEdit());
        } else {
            undoManager.addEdit(e.getEdit());
        }
        // recordingUndo only governs the snapshot history; the edits above still reach the undo
        // manager when it is off.
        if (recordingUndo) {
            undoHistory.syncFrom(this);
        }
    }

    @Override
    public final CaretSnapshot getSelection() {
        return textComponent.saveState();
    }

    @Override
    public final void applyUndo(NamedEntry entry) {
        applyHistoryEntry(entry);
    }

    @Override
    public final void applyRedo(NamedEntry entry) {
        applyHistoryEntry(entry);
    }

    /** Puts back the text and caret of a history entry, without recording it again. */
    private void applyHistoryEntry(NamedEntry entry) {
        if (mode.isCode()) {
            final String before = sourcePane.getText();
            final String after = entry.getName();
            recordingUndo = false;
            sourcePane.loadContent(true, after);
            // As if typed into the source, so the design view takes it when it shows again.
            sourcePane.setState(BooleanPair.ofTrue());
            recordingUndo = true;
            // The entry's caret is the design pane's: the source's caret goes where the texts differ.
            int start = 0;
            int end = 0;
            // The common prefix and suffix are counted to find where the texts differ. For
            // example, before "abcXdef" and after "abcYYdef" give start 3 and end 3, and the caret
            // goes to 3.
            while (start < before.length() && start < after.length() && before.charAt(start) == after.charAt(start)) {
                start++;
            }
            while (end < before.length() && end < after.length()
                    && before.charAt(before.length() - 1 - end) == after.charAt(after.length() - 1 - end)) {
                end++;
            }
            // When the prefix and suffix overlap, min keeps the caret inside the new text. For
            // example, before "aa" and after "aaa" give start 2 and end 2, so the caret goes to
            // min(2, 1) = 1.
            sourcePane.setCaretPosition(Math.min(start, after.length() - end));
            undoHistory.setPendingState(getText(), getSelection());
            return;
        }
        // The history entry's name holds the document text of that step.
        setDocumentText(entry.getName());
        // An entry without a saved caret leaves the caret where the read put it, before it is
        // moved into the body below.
        if (entry.getHandler() != null) {
            try {
                textComponent.restoreState(entry.getHandler());
            } catch (RuntimeException e) {
                // The saved caret may lie past the end of the restored text.
                log.debug("Could not restore the caret of the undo entry", e);
            }
        }
        // A caret kept at 0, in the head (as in an empty document), goes to the body.
        textComponent.moveCaretToBody();
        undoHistory.setPendingState(getText(), getSelection());
        notifyChanged();
    }

    // ---- commands

    @Override
    public void raiseEvent(TextEvent event) {
        // Only the cases that break are marked as handled. The cases that return leave the event
        // unhandled for other listeners.
        switch (event.getActionCommand()) {
            case TextEvent.REDO_ACTION:
                undoHistory.redo();
                break;
            case TextEvent.UNDO_ACTION:
                // Pending edits are flushed before the undo, so the last change is the step that
                // gets undone.
                undoHistory.restoreFrom(this);
                undoHistory.undo();
                break;
            case TextEvent.DESIGN_VIEW_ACTION:
                showMode(EditMode.DESIGN, false);
                return;
            case TextEvent.TEXT_VIEW_ACTION:
                showMode(EditMode.CODE, false);
                return;
            case TextEvent.CUT_ACTION:
                if (mode.isCode()) {
                    sourcePane.cut();
                    break;
                }
                // copySelection is false when nothing is selected. The cut then returns unhandled
                // and removes nothing.
                if (!copySelection()) {
                    return;
                }
                undoHistory.restoreFrom(this);
                // The selection is removed only after it is on the clipboard, and the pending
                // state is flushed on both sides so the cut is one step.
                textComponent.replaceSelection("");
                undoHistory.restoreFrom(this);
                break;
            case TextEvent.COPY_ACTION:
                copySelection();
                break;
            case TextEvent.PASTE_ACTION:
                paste();
                break;
            case TextEvent.SELECT_ALL_ACTION:
                if (mode.isCode()) {
                    sourcePane.selectAll();
                } else {
                    Dispatch.runNowOrLater(new SelectAllTask(new TaskContext(null)));
                }
                break;
            case TextEvent.ADD_UNDO:
                undoHistory.restoreFrom(this);
                return;
            case TextEvent.DISABLE_UNDO:
                // This turns recording off until ENABLE_UNDO, which also flushes what changed in
                // the meantime as one step.
                recordingUndo = false;
                return;
            case TextEvent.ENABLE_UNDO:
                recordingUndo = true;
                undoHistory.restoreFrom(this);
                return;
            case PAGE_WIDTH:
                setPageWidth(event.getExtraInt());
                break;
            default:
                return;
        }
        event.setHandled(true);
    }

    /**
     * A width shows the design pane at that fixed width, centred on grey; -1 lets it fill the
     * editor again.
     */
    private void setPageWidth(int width) {
        designCard.removeAll();
        // Only a positive width gives a fixed page; 0 and -1 both let the pane fill the editor.
        if (width > 0) {
            final JScrollPane page = new JScrollPane();
            page.setViewportView(SizeScrollPanel.createScrollPanel(textComponent, width,
                    Maybe.<MouseWheelListener>empty(), page.getVerticalScrollBar()));
            designCard.add(page, BorderLayout.CENTER);
        } else {
            // A component has only one parent in Swing, so the pane is put back into the design
            // scroll pane after the fixed page took it.
            designScroll.setViewportView(textComponent);
            designCard.add(designScroll, BorderLayout.CENTER);
        }
        designCard.revalidate();
        designCard.repaint();
    }

    /** The shortcut menu of the design pane, or null when there is none. */
    public final ActionPopupMenu getPopupMenu() {
        return popupMenu;
    }

    /** Puts the selection on the clipboard as HTML and text; false when nothing is selected. */
    private boolean copySelection() {
        if (mode.isCode()) {
            sourcePane.copy();
            // In code view the source copies its own selection, but false is returned so no
            // design-view cut follows.
            return false;
        }
        if (!textComponent.hasSelection()) {
            return false;
        }
        final Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
        final ClipboardTransferable contents = new ClipboardTransferable(converter, textComponent,
                textComponent.getSelectedText(), settings);
        // There is no owner, so the editor is not told when the clipboard contents are replaced.
        clipboard.setContents(contents, null);
        return true;
    }

    private void paste() {
        if (mode.isCode()) {
            sourcePane.paste();
            return;
        }
        final Transferable contents = Toolkit.getDefaultToolkit().getSystemClipboard().getContents(this);
        if (contents == null) {
            return;
        }
        final Maybe<DataFlavor> flavor = FlavorSelector.selectFlavor(contents, textComponent);
        // The loop runs once with a usable flavor and not at all without one, so unsupported
        // contents paste nothing.
        for (final DataFlavor chosen : flavor) {
            runEditorAction(new ThunkAction() {
                @Override
                public void run() {
                    pasteHandler.paste(textComponent, chosen, contents);
                }
            });
        }
    }

    /** Replaces an element with HTML, as one task of the queue. */
    public final void replaceElement(Element element, String html) {
        new ReplaceElementTask(new ReplaceContext(), element, html).run();
    }

    /** Schedules an action; it runs on the event thread as one undo step. */
    public final void scheduleAction(ThunkAction action, Object options) {
        runEditorAction(action);
    }

    // ---- access for the tasks and listeners of this editor

    /** What the action listeners of the editor reach. */
    public final class EditorAccess {

        public Component getComponent() {
            return Editor.this;
        }

        public OperationDocumentModifier getDocumentModifier() {
            return documentModifier;
        }

        public EditorMode getMode() {
            return Editor.this.getMode();
        }

        public EditLivePane getPane() {
            return textComponent;
        }

        public Acceptor<JTextComponent> getSourceSupplier() {
            return Editor.this.getSourceSupplier();
        }

        public void resetEditor() {
            Editor.this.resetEditor();
        }

        public void runEditorAction(ThunkAction action) {
            Editor.this.runEditorAction(action);
        }

        public void setHtml(String html) {
            Editor.this.setHtml(html);
        }
    }

    /** What the section tasks reach. */
    public class Context {

        public OperationDocumentModifier getDocumentModifier() {
            return documentModifier;
        }

        public EditLivePane getEditorPane() {
            return textComponent;
        }

        public void refresh() {
            Editor.this.refresh();
        }

        public void submit(ThunkAction task) {
            runEditorAction(task);
        }
    }

    /** What the tasks of the editor's queue reach. */
    final class TaskContext {
        final Editor editor = Editor.this;
        final String styleSource;

        TaskContext(String styleSource) {
            this.styleSource = styleSource;
        }
    }

    /** What an element replacement reaches. */
    final class ReplaceContext {
        final Editor editor = Editor.this;
    }

    /** Runs document changes later on the event thread, as one batch. */
    public final class TaskQueue {

        public void execute(final ThrowingThunk<BadLocationException> change) {
            // The change is always queued, even on the event thread, so it runs after the events
            // already waiting.
            Dispatch.runLater(new ThunkAction() {
                @Override
                public void run() {
                    try {
                        // The flushes on both sides make the batch one undo step. A bad location
                        // is logged, and other failures propagate on the event thread.
                        undoHistory.restoreFrom(Editor.this);
                        document.runBatch(change);
                        undoHistory.restoreFrom(Editor.this);
                    } catch (BadLocationException e) {
                        log.error("Editor task failed", e);
                    }
                }
            });
        }
    }

    /** Where the editor reports what it is busy with; the messages go to the debug log. */
    public static final class StatusBar {

        /**
         * The message starts empty, so getMessage returns "" until a message is set.
         */
        private String message = "";

        public void setMessage(String message) {
            this.message = message;
            log.debug(message);
        }

        public String getMessage() {
            return message;
        }
    }
}
