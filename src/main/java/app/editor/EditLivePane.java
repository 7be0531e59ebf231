/*
 * Swing text pane for an HTML editor that sends selection replacement and attribute changes
 * through a DocumentModifier, and clipboard commands through an event broadcaster. The static
 * factory create builds the pane, installs the editor kit, links the modifier back to the pane,
 * and swaps in the caller's caret and key bindings. Geometry queries walk the UI's root view tree,
 * starting from the pane's text bounds. Painting, model-to-view mapping and input-method handling
 * all hold the AWT tree lock. Editability is kept in step with the installed document's update
 * flag, and cleanup tears the pane down in a fixed order.
 */
package app.editor;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.common.ElementUtils;
import com.lorvoria.editlive.common.TextEvent;
import com.lorvoria.editlive.java2.config.ConfigSettings;
import com.lorvoria.editlive.java2.editor.DocumentModifier;
import com.lorvoria.editlive.java2.editor.EditLiveEditorKit;
import com.lorvoria.editlive.java2.editor.EditLiveWriter;
import com.lorvoria.editlive.java2.editor.EditorActionMap;
import com.lorvoria.editlive.java2.editor.EditorDocument;
import com.lorvoria.editlive.java2.editor.KeymapInstaller;
import com.lorvoria.editlive.java2.editor.OperationDocumentModifier;
import com.lorvoria.editlive.java2.editor.RuleSource;
import com.lorvoria.editlive.java2.editor.SelectionHighlighter;
import com.lorvoria.editlive.view.LorvoriaEditorPane;

import java.awt.Color;
import java.awt.Component;
import java.awt.ComponentOrientation;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.dnd.DragGestureListener;
import java.awt.event.ActionListener;
import java.awt.event.ComponentListener;
import java.awt.event.FocusListener;
import java.awt.event.InputMethodEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.beans.PropertyChangeListener;
import java.io.Reader;
import java.io.StringReader;
import java.io.StringWriter;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import javax.swing.CellRendererPane;
import javax.swing.JToolTip;
import javax.swing.SwingUtilities;
import javax.swing.TransferHandler;
import javax.swing.event.CaretEvent;
import javax.swing.event.EventListenerList;
import javax.swing.plaf.TextUI;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Caret;
import javax.swing.text.DefaultEditorKit;
import javax.swing.text.DefaultHighlighter;
import javax.swing.text.DefaultStyledDocument;
import javax.swing.text.Document;
import javax.swing.text.EditorKit;
import javax.swing.text.Element;
import javax.swing.text.Highlighter;
import javax.swing.text.JTextComponent;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.Position;
import javax.swing.text.StyledDocument;
import javax.swing.text.StyledEditorKit;
import javax.swing.text.View;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLDocument;

public class EditLivePane extends LorvoriaEditorPane implements Cleanable, StateHolder {
    /**
     * Shared mapper form of getLorvoriaDocument.
     */
    public static final Mapper<EditLivePane, EditorDocument> documentGetter = new Mapper<EditLivePane, EditorDocument>() {
        public EditorDocument apply(EditLivePane e) {
            return e.getLorvoriaDocument();
        }
    };

    private static final Log log = LogFactory.getLog(EditLivePane.class);
    /**
     * Handles to JTextComponent methods reached by reflection; a lookup that fails leaves its
     * handle null, and invokeComposed then skips the call and returns null.
     */
    private static final Method saveComposedTextMethod;
    private static final Method restoreComposedTextMethod;
    private static final com.lorvoria.apache.commons.logging.ThrowableConsumer replaceSelectionLog;

    static {
        Method saveMethod = null;
        Method restoreMethod = null;

        // Both lookups share one try, so if saveComposedText is found but restoreComposedText is
        // not, only the restore handle stays null; setAccessible is needed because neither method
        // is public.
        try {
            saveMethod = JTextComponent.class.getDeclaredMethod("saveComposedText", int.class);
            saveMethod.setAccessible(true);

            restoreMethod = JTextComponent.class.getDeclaredMethod("restoreComposedText");
            restoreMethod.setAccessible(true);
        } catch (Exception e) {
            log.error("Unable to find composed text methods, chinese input will not work correctly", e);
        }

        saveComposedTextMethod = saveMethod;
        restoreComposedTextMethod = restoreMethod;
        // Failures inside replaceSelection go to this consumer at debug level instead of
        // propagating to the caller.
        replaceSelectionLog = com.lorvoria.apache.commons.logging.ThrowableConsumer.forDebug(log, "Failed to replace selection");
    }

    /**
     * Edit state exposed through StateHolder; updateState replaces the whole ObservedValue,
     * whereas setState sets a new value on the existing one.
     */
    private ObservedValue<BooleanPair> state;
    /**
     * Change handler given to each ObservedValue built by updateState; the protected constructor
     * leaves it null and uses a no-op handler instead.
     */
    private ChangeHandler<BooleanPair> defaultState;

    private CellRendererPane cellRendererPane;
    /**
     * Non-null only while replaceSelection runs, holding a frozen copy of the input attributes
     * that the insert uses.
     */
    private MutableAttributeSet inputAttributes;
    private DocumentModifier documentModifier;
    private ActionListener revalidateListener;
    private boolean tracksViewportHeight;
    private EditorEventBroadcaster eventBroadcaster;

    public final HandlerList<Mapper<Cursor, Unit>, Cursor> cursorListeners = HandlerList.create();
    public final HandlerList<Mapper<Unit, Unit>, Unit> documentListeners = HandlerList.create();
    /**
     * Fires documentListeners with Unit.INSTANCE; run after a non-trivial document is installed.
     */
    private final ThunkAction postSetDocumentTask = Partials.bindConsumer(documentListeners.sink, Unit.INSTANCE);

    /**
     * Dot of the last forwarded caret event; it starts at 0, so a first caret event with dot 0 is
     * not forwarded.
     */
    private int lastDot;

    /**
     * Leaves documentModifier, eventBroadcaster and defaultState null; setEditable checks the
     * broadcaster for null, so it works on a pane built this way.
     */
    protected EditLivePane() {
        state = ObservedValue.of(BooleanPair.ofFalse(), ChangeHandler.noOp());
    }

    private EditLivePane(DocumentModifier documentModifier, EditorEventBroadcaster eventBroadcaster, Mapper<TextUI, TextUI> uiDecorator, ChangeHandler<BooleanPair> defaultState) {
        this.defaultState = defaultState;
        // The state starts with both flags false and reports changes to defaultState, which must
        // be assigned first because updateState reads it.
        updateState(BooleanPair.ofFalse());

        TextUI oldUi = getUI();
        // The decorator receives the UI installed by the superclass constructor and may wrap or
        // replace it.
        TextUI newUi = uiDecorator.apply(oldUi);
        setUI(newUi);

        this.documentModifier = documentModifier;
        this.eventBroadcaster = eventBroadcaster;
        // Goes through the overridden setHighlighter, so a highlighter that is a
        // DefaultHighlighter draws layered highlights.
        setHighlighter(new SelectionHighlighter(this));
    }

    private void updateState(BooleanPair newState) {
        this.state = ObservedValue.of(newState, defaultState);
    }

    /** @return the font at the current selection. */
    public final Font getSelectionFont() {
        // Resolves the font from the style sheet's computed attributes for the character element
        // at the selection start, so style rules count as well as the element's own attributes;
        // this requires an EditorDocument whose style sheet is a RuleSource.
        final EditorDocument doc = (EditorDocument) getDocument();
        final RuleSource styleSheet = (RuleSource) doc.getStyleSheet();
        Element cr = doc.getCharacterElement(getSelectionStart());
        ViewAttributeSet crAtts = styleSheet.getOrCreateStyleAttributes(cr);
        return doc.getFont(crAtts);
    }

    protected void processInputMethodEvent(InputMethodEvent e) {
        // Painting, model-to-view mapping and input-method handling all take the same AWT tree
        // lock, so none of them runs while another thread holds it in one of the others.
        synchronized (getTreeLock()) {
            super.processInputMethodEvent(e);
        }
    }

    public Rectangle modelToView(int pos) throws BadLocationException {
        synchronized (getTreeLock()) {
            return super.modelToView(pos);
        }
    }

    public void paint(Graphics g) {
        synchronized (getTreeLock()) {
            super.paint(g);
        }
    }

    public void paintImmediately(int x, int y, int w, int h) {
        synchronized (getTreeLock()) {
            super.paintImmediately(x, y, w, h);
        }
    }

    public static EditLivePane create(Caret caret, OperationDocumentModifier documentModifier, EditLiveEditorKit editorKit, EditorEventBroadcaster eventBroadcaster, Mapper<TextUI, TextUI> uiDecorator, ChangeHandler<BooleanPair> defaultState) {
        EditLivePane pane = new EditLivePane(documentModifier, eventBroadcaster, uiDecorator, defaultState);
        pane.setEditorKit(editorKit);
        // Links the modifier back to this pane, which already holds the same modifier from its
        // constructor.
        documentModifier.setTextPane(pane);

        // Copies the blink rate of the caret the UI installed onto the new caret before replacing
        // it; a caret is already installed here, so setCaret accepts the new one only if it is an
        // EditorCaret.
        caret.setBlinkRate(pane.getCaret().getBlinkRate());
        pane.setCaret(caret);
        // The keyboard's select-all selects the body, as selectAll does, not from the head's offset.
        pane.getActionMap().put(DefaultEditorKit.selectAllAction, new SelectAllAction(DefaultEditorKit.selectAllAction, pane));
        // Ctrl+Space is remove formatting's shortcut, not the HTML kit's activate-link key.
        pane.getInputMap().put(javax.swing.KeyStroke.getKeyStroke("ctrl SPACE"), "none");
        ComponentSetup.disableFocusTraversalKeys((Component) pane);
        // Ctrl+Tab and Ctrl+Shift+Tab leave the editor through the page, as in the code view.
        KeymapInstaller.installFocusKeys(EditorActionMap.forComponent(pane, eventBroadcaster), pane.getInputMap(), eventBroadcaster);
        return pane;
    }

    /**
     * While replaceSelection runs, this returns its frozen copy; otherwise it returns the
     * superclass's input attributes.
     */
    public MutableAttributeSet getInputAttributes() {
        if (inputAttributes != null) {
            return inputAttributes;
        }

        return super.getInputAttributes();
    }

    public void selectAll() {
        EditorCaret caret = (EditorCaret) getCaret();

        // Without a body element nothing is selected.
        Element body = ElementUtils.getBodyElement((EditorDocument) getDocument());
        if (body == null) {
            log.debug("Could not find body.");

            return;
        }

        // When the body starts or ends with a paragraph, the caret's reselectAll is used,
        // otherwise its plain selectAll; both go through EditorCaret rather than the superclass.
        if (StyleType.startsWithParagraph(body) || StyleType.endsWithParagraph(body)) {
            caret.reselectAll();
        } else {
            caret.selectAll();
        }
    }

    public final ViewAttributeSet getStyleRoot() {
        // Requires the styled editor kit to be an EditLiveEditorKit; otherwise the cast fails.
        EditLiveEditorKit editorKit = (EditLiveEditorKit) getStyledEditorKit();
        return editorKit.getStyleRoot();
    }

    /** Replaces the selected text in the embedded editor. */
    public void replaceSelection(final String text) {
        // Freezes the input attributes before any edit; until they are cleared at the end,
        // getInputAttributes returns this copy, and the insert below uses it.
        inputAttributes = AttributeCopier.copy(getInputAttributes());

        if (((EditorCaret) getCaret()).isInSelection()) {
            // With table cells selected, column widths are fixed through the modifier before the
            // cells are emptied.
            TableUtils.fixTableWidths(this, (EditorDocument) getDocument(), documentModifier);
        }

        ThrowingThunk replaceTask = new ThrowingThunk<BadLocationException>() {
            public void run() throws BadLocationException {
                EditorCaret caret = getLorvoriaCaret();

                int offset = caret.getDot();
                int startOffset = getSelectionStart();
                int endOffset = getSelectionEnd();

                // Composed input-method text is saved before editing and restored afterwards only
                // if saving reported true; a missing method or a failed call yields null, which
                // counts as not saved.
                Boolean didSave = (Boolean) invokeComposed(EditLivePane.this, saveComposedTextMethod, new Object[]{offset});
                boolean saved = didSave != null && didSave;

                // Selected cells are emptied one by one, not removed across (which merged them), and
                // the text goes into the first of them.
                if (caret.isInSelection()) {
                    // Works on a copy of the selected cells. Each pass lowers startOffset and
                    // endOffset together to the smallest start seen: a selection starting at 52
                    // with cells starting at 50 and 70 leaves both at 50, so the range removal
                    // below is skipped.
                    for (Element cell : caret.getSelectedElementsCopy()) {
                        // Passing the end offset minus one stops short of the cell's last
                        // position, so the cell itself stays and only its content goes.
                        documentModifier.remove(cell.getStartOffset(), cell.getEndOffset() - 1);
                        startOffset = endOffset = Math.min(startOffset, cell.getStartOffset());
                    }
                    // Collapses the selection to that offset, so getSelectionEnd below returns it
                    // as the insert position.
                    setCaretPosition(startOffset);
                }

                if (text != null && !text.isEmpty()) {
                    // Text is inserted at the selection end before the selected range is removed.
                    // The range lies before the insertion point, so startOffset and endOffset
                    // still cover the old text. Null or empty text inserts nothing and only
                    // removes.
                    documentModifier.insertString(getSelectionEnd(), inputAttributes, text);
                }

                // Equal offsets mean there is nothing to remove: either there was no selection, or
                // the cell branch collapsed both.
                if (startOffset != endOffset) {
                    documentModifier.remove(startOffset, endOffset);
                }

                if (saved) {
                    invokeComposed(EditLivePane.this, restoreComposedTextMethod, null);
                }
            }
        };

        try {
            // Any throwable from the edits is logged at debug level and swallowed, and the caret
            // clamp and attribute reset below still run.
            replaceTask.run();
        } catch (Throwable throwable) {
            replaceSelectionLog.apply(throwable);
        }

        // Clamps to the document length, so a selection end of 105 in a 100-character document
        // puts the caret at 100.
        setCaretPosition(Math.min(getSelectionEnd(), getDocument().getLength()));

        // Clearing the copy makes getInputAttributes return the superclass's attributes again.
        inputAttributes = null;
    }

    /** The keyboard's cut runs the Edit menu's cut command, so that with track changes on the removal is tracked. */
    public void cut() {
        // Only an editable, enabled pane broadcasts a cut or paste; copy below has no such check
        // because it leaves the document unchanged.
        if (isEditable() && isEnabled()) {
            eventBroadcaster.broadcastSimpleEvent(TextEvent.CUT_ACTION);
        }
    }

    /** The keyboard's copy runs the Edit menu's copy command, so selected cells are copied whole. */
    public void copy() {
        eventBroadcaster.broadcastSimpleEvent(TextEvent.COPY_ACTION);
    }

    /** The keyboard's paste runs the Edit menu's paste command, so the paste filters and clean-up run. */
    public void paste() {
        if (isEditable() && isEnabled()) {
            eventBroadcaster.broadcastSimpleEvent(TextEvent.PASTE_ACTION);
        }
    }

    /** Invokes the composed text methods using reflection. */
    private static Object invokeComposed(JTextComponent textPane, Method composedMethod, Object[] args) {
        try {
            if (composedMethod != null) {
                // Invoked on the given pane; args is null for the no-argument restore method.
                return composedMethod.invoke(textPane, args);
            }
        } catch (Exception e) {
            log.error("Unable to save composed text", e);
        }

        return null;
    }

    /** @return the HTML markup of the entire document. */
    public String getText() {
        return getMarkup(false);
    }

    /**
     * Retrieves the HTML markup of the entire document, inserting a caret position marker if desired.
     *
     * @param includeCaret indicates if the caret position marker should be included.
     * @return the HTML markup.
     */
    public final String getMarkup(boolean includeCaret) {
        try {
            EditLivePane textPane = this;
            HTMLDocument doc = (HTMLDocument) textPane.getDocument();
            StringWriter writer = new StringWriter();
            EditLiveEditorKit kit = (EditLiveEditorKit) textPane.getEditorKit();

            // With no kit, the writer gets a null config.
            ConfigSettings config = kit == null ? null : kit.getContext().getConfig();

            final Maybe<Integer> caretPosition;
            if (includeCaret) {
                // The caret offset goes to the writer only when the marker is requested.
                caretPosition = Maybe.some(textPane.getCaretPosition());
            } else {
                caretPosition = Maybe.empty();
            }

            // Writes from offset 0 to length plus one, which covers the extra final position a
            // Swing document's root element spans past getLength.
            EditLiveWriter htmlWriter = EditLiveWriter.create(writer, doc, 0, doc.getLength() + 1, config, caretPosition);
            htmlWriter.write();
            return writer.toString();
        } catch (Exception e) {
            // Any failure is logged and yields null.
            log.error("Unable to retrieve document text", e);
            return null;
        }
    }

    /** Sets the editor text. */
    public void setText(String text) {
        try {
            // Highlights are cleared and the whole document is emptied before the kit reads the
            // new text in at offset 0.
            removeHighlights();
            Document document = getDocument();
            document.remove(0, document.getLength());

            Reader reader = new StringReader(text);
            EditorKit kit = getEditorKit();
            kit.read(reader, document, 0);
            // As in setDocument, orientation is normalised and a task is scheduled to move the
            // caret out of any table caption.
            fixOrientation();
            ensureMouseMotionListeners();
        } catch (Exception e) {
            log.error("Error occured while trying to setText.", e);
            // Unlike getMarkup, a failure here is rethrown wrapped in a RuntimeException.
            throw new RuntimeException(e);
        }
    }

    /** Gets the view currently responsible for rendering the pane. */
    private View getUIRootView() {
        TextUI ui = this.getUI();
        return ui.getRootView(this);
    }

    /** Gets the view for the body. */
    public final ViewportBoxView getBodyView() {
        View rootView = this.getUIRootView();
        // The body view is looked for among the children of the root view's first child; index 1
        // is tried first, then every child in order, and IllegalStateException is thrown when none
        // is a ViewportBoxView.
        View bodyView = rootView.getView(0);

        View firstChild = bodyView.getView(1);
        if (firstChild instanceof ViewportBoxView) {
            return (ViewportBoxView) firstChild;
        }

        for (int i = 0; i < bodyView.getViewCount(); i++) {
            firstChild = bodyView.getView(i);
            if (firstChild instanceof ViewportBoxView) {
                return (ViewportBoxView) firstChild;
            }
        }

        throw new IllegalStateException("body view could not be found");
    }

    /** Gets the view that is responsible for the specified point. */
    public final View getViewAt(Point pt) {
        return findViewAt(pt, null);
    }

    /** Gets the shape for the view corresponding to the given offset. */
    public final Shape getOffsetShape(int offset) {
        // Null element and view make findShape descend to the leaf that holds offset.
        return findShape(null, null, offset);
    }

    /** Gets the shape for the view corresponding to the given element. */
    public final Shape getElementShape(Element elem) {
        // Descends by the element's start offset and stops at the view whose element is elem.
        return findShape(elem, null, elem.getStartOffset());
    }

    /** Gets the shape for a given view. */
    public final Shape getViewShape(View view) {
        return findShape(null, view, view.getStartOffset());
    }

    /**
     * Descends from the root view by offset, narrowing the allocation to each chosen child. It
     * stops at the target element or view, at a leaf, or when the view has no child for offset.
     * The starting allocation is the pane's text bounds, which is null on a zero-sized pane.
     */
    private Shape findShape(Element elem, View view, int offset) {
        View rootView = getUIRootView();

        // walk down the view hieararchy until the leaf that corresponds to the
        // offset is found.
        Shape allocation = getTextBounds();

        while (rootView != null) {
            if ((rootView.getElement() == elem) || (rootView == view)) {
                break;
            }

            if (rootView.getViewCount() <= 0) {
                break;
            }

            int childIndex = rootView.getViewIndex(offset, Position.Bias.Forward);
            if (childIndex < 0) {
                break;
            }

            // update to the allocation of the view and descend into it.
            allocation = rootView.getChildAllocation(childIndex, allocation);
            rootView = rootView.getView(childIndex);
        }

        return allocation;
    }

    /** Gets the View that renders a given offset. */
    public final View getLeafViewAt(int offset) {
        // Same descent as findShape but without allocations; it returns the deepest view reached,
        // which is the root itself if the root has no children, and null only when the UI has no
        // root view.
        View rootView = getUIRootView();

        // walk down the view hieararchy until the leaf that corresponds to the
        // offset is found.

        while (true) {
            if (rootView == null || rootView.getViewCount() <= 0) {
                break;
            }

            int index = rootView.getViewIndex(offset, Position.Bias.Forward);
            if (index < 0) {
                break;
            }

            rootView = rootView.getView(index);
        }

        return rootView;
    }

    /**
     * Gets the View that is responsible for rendering at the specified location, recording the allocation of each
     * visited view in shapes when given.
     */
    public final View findViewAt(Point pt, Map<View, Shape> shapes) {
        // Table cells are hit-tested with a point one pixel below pt; every other child is tested
        // with pt itself.
        Point adjusted = new Point((int) pt.getX(), (int) pt.getY() + 1);
        View root = getUIRootView();
        View currentView = root;
        Shape currentAlloc = getTextBounds();

        if (shapes != null) {
            shapes.put(currentView, currentAlloc);
        }

        // Each pass moves one level down, to the first child whose allocation contains the point.
        while (currentView != null && currentView.getViewCount() > 0) {
            View previousView = currentView;
            for (int i = 0; i < currentView.getViewCount(); i++) {
                Shape alloc = currentView.getChildAllocation(i, currentAlloc);
                View view = currentView.getView(i);

                // inside a table row, descend straight into the cell under the point
                if (currentView instanceof TableView && view instanceof RowView) {
                    RowView row = (RowView) view;

                    for (int columnIndex = 0; columnIndex < row.getViewCount(); columnIndex++) {
                        Shape cellAlloc = row.getChildAllocation(columnIndex, alloc);
                        if (cellAlloc != null && cellAlloc.contains(adjusted)) {
                            currentAlloc = cellAlloc;
                            currentView = row.getView(columnIndex);

                            if (shapes != null) {
                                shapes.put(row, alloc);
                                shapes.put(currentView, currentAlloc);
                            }

                            break;
                        }
                    }
                }

                // Once a row cell was chosen in this pass, currentView no longer equals
                // previousView, so this general test is skipped.
                if (currentView == previousView && alloc != null && alloc.contains(pt)) {
                    currentAlloc = alloc;
                    currentView = currentView.getView(i);
                    if (shapes != null) {
                        shapes.put(currentView, currentAlloc);
                    }
                    break;
                }
            }

            // No child matched, so the current view is the deepest one containing the point.
            if (currentView == previousView) {
                break;
            }
        }

        return currentView;
    }

    /** Gets the available region for what would be the textPane's display pane. */
    public final Rectangle getTextBounds() {
        // Converts the bounds to the pane's own coordinates minus insets: bounds 500 by 300 at
        // (20, 40) with insets of 5 on each side give (5, 5, 490, 290). A zero or negative width
        // or height gives null.
        Rectangle alloc = this.getBounds();

        if (alloc.width > 0 && alloc.height > 0) {
            alloc.x = alloc.y = 0;
            Insets insets = this.getInsets();
            alloc.x += insets.left;
            alloc.y += insets.top;
            alloc.width -= insets.left + insets.right;
            alloc.height -= insets.top + insets.bottom;

            return alloc;
        }

        return null;
    }

    /** Moves the caret to the body. */
    public final void moveCaretToBody() {
        Document doc = getDocument();
        EditorDocument textPaneDoc = (EditorDocument) doc;

        // Acts only when the caret's paragraph sits directly in an element named head. The body is
        // then looked for among head's siblings, matched ignoring case, and the caret goes to its
        // start; otherwise the caret does not move.
        Element currentElement = textPaneDoc.getParagraphElement(getCaretPosition());
        Element head;
        if (currentElement.getParentElement() != null) {
            head = currentElement.getParentElement();

            if ("head".equals(head.getName())) {
                Element root = head.getParentElement();

                Element body = null;
                for (int i = 0; i < root.getElementCount(); i++) {
                    if ("body".equalsIgnoreCase(root.getElement(i).getName())) {
                        body = root.getElement(i);
                        break;
                    }
                }

                if (body != null) {
                    setCaretPosition(body.getStartOffset());
                }
            }
        }
    }

    // default highlighters draw layered highlights
    public void setHighlighter(Highlighter h) {
        if (h instanceof DefaultHighlighter) {
            ((DefaultHighlighter) h).setDrawsLayeredHighlights(true);
        }

        super.setHighlighter(h);
    }

    public void setDragEnabled(final boolean b) {
        // Drag is enabled only if it is requested and the document can take updates; if the
        // document is not an EditorDocument, the call changes nothing.
        ThrowingConsumer<EditorDocument, RuntimeException> action = new ThrowingConsumer<EditorDocument, RuntimeException>() {
            public void accept(EditorDocument doc) {
                EditLivePane.super.setDragEnabled(b && doc.canUpdate());
            }
        };

        Document document = getDocument();
        if (TypeChecks.isInstance(document, EditorDocument.class)) {
            action.accept(EditorDocument.class.cast(document));
        }
    }

    // dispatches mouse events to the listeners, skipping drag listeners once the event is consumed
    public void processMouseEvent(MouseEvent e) {


        // Replaces the superclass dispatch. Listeners are called in order from a copy of the list,
        // so a listener may add or remove listeners during delivery. Consumption is checked before
        // each listener, so once one listener consumes the event, later drag listeners are skipped
        // while the rest still receive it. Event ids other than the five handled reach no
        // listener.
        for (MouseListener mouseListener : new ArrayList<MouseListener>(this.getMouseListenerList())) {

            if (e.isConsumed()) {
                if (mouseListener.getClass().getName().endsWith("$DragListener")) {
                    continue;
                }
            }

            if (mouseListener != null) {
                switch (e.getID()) {
                    case MouseEvent.MOUSE_PRESSED:
                        mouseListener.mousePressed(e);
                        break;
                    case MouseEvent.MOUSE_RELEASED:
                        mouseListener.mouseReleased(e);
                        break;
                    case MouseEvent.MOUSE_CLICKED:
                        mouseListener.mouseClicked(e);
                        break;
                    case MouseEvent.MOUSE_EXITED:
                        mouseListener.mouseExited(e);
                        break;
                    case MouseEvent.MOUSE_ENTERED:
                        mouseListener.mouseEntered(e);
                        break;
                }
            }
        }
    }

    public void processMouseMotionEvent(MouseEvent e) {
        // Same scheme as processMouseEvent for motion events: once the event is consumed, drag
        // gesture listeners and recognizers are skipped as well as $DragListener classes. Only
        // moved and dragged events are delivered.
        for (MouseMotionListener mouseMotionListener : new ArrayList<MouseMotionListener>(this.getMouseMotionListenerList())) {

            if (e.isConsumed()) {
                if ((mouseMotionListener instanceof DragGestureListener ||
                    mouseMotionListener.getClass().getName().contains("DragGestureRecognizer") ||
                    mouseMotionListener.getClass().getName().endsWith("$DragListener"))) {
                    continue;
                }
            }

            if (mouseMotionListener != null) {
                switch (e.getID()) {
                    case MouseEvent.MOUSE_MOVED:
                        mouseMotionListener.mouseMoved(e);
                        break;
                    case MouseEvent.MOUSE_DRAGGED:
                        mouseMotionListener.mouseDragged(e);
                        break;
                }
            }
        }

    }

    public void setCaret(Caret caret) {
        // An existing caret is replaced only by an EditorCaret; any other caret is taken only
        // while none is installed. A non-EditorCaret offered later is ignored, with a debug
        // message when it is null. Each installed caret gets a CaretContrastListener seeded with
        // the caret color at that moment.
        if (caret instanceof EditorCaret || getCaret() == null) {
            super.setCaret(caret);
            Color originalCaretColor = getCaretColor();
            getCaret().addChangeListener(new CaretContrastListener(originalCaretColor, this));
        } else if (caret == null) {
            log.debug("Attempted to set null caret.");
        }
    }

    public final CaretSnapshot saveState() {
        // Requires an EditorCaret; the input attributes are copied, so later typing leaves the
        // snapshot unchanged.
        return new CaretSnapshot(((EditorCaret) getCaret()).saveState(), getInputAttributes().copyAttributes());
    }

    public final void restoreState(CaretSnapshot snapshot) {
        ((EditorCaret) getCaret()).restoreState(snapshot.caret);
        StyleUtil.replaceInputAttributes(this, snapshot.attributes);
    }

    /**
     * Retrieves the CellRendererPane for the text pane.  This is lazily created and added to the text pane.
     */
    public final CellRendererPane getCellRendererPane() {
        if (cellRendererPane == null) {
            cellRendererPane = new CellRendererPane();
            // Added as a child on first use; setDocument adds it again after a document swap.
            add(cellRendererPane);
        }

        return cellRendererPane;
    }

    /** Occurs whenever a document is set on the text pane. */
    public void setDocument(final Document document) {
        // The whole swap runs as one task handed to Dispatch.awaitValue.
        Dispatch.awaitValue(new ThunkAction() {
            public void run() {
                // Highlights hold positions in the old document, so they are dropped before it is
                // replaced.
                removeHighlights();
                EditLivePane.super.setDocument(document);

                // Only an EditorDocument gets the extra setup below, which ends by registering
                // documentListeners' sink with its listener registry; any other document is just
                // installed.
                if (document instanceof EditorDocument) {
                    // A new document of a read-only pane takes no typing either.
                    ((EditorDocument) document).setUpdatesEnabled(isEditable());
                    if (cellRendererPane != null) {
                        add(cellRendererPane);
                    }

                    fixOrientation();
                    ensureMouseMotionListeners();

                    // Loading is signalled only for a document longer than 20 characters or with
                    // non-blank text: 15 spaces do not fire documentListeners, while 21 spaces do.
                    boolean shouldNotifyDocumentLoaded = document.getLength() > 20 || !getDocumentText(document).trim().isEmpty();
                    if (shouldNotifyDocumentLoaded) {
                        postSetDocumentTask.run();
                    }

                    ((EditorDocument) document).listenerRegistry.add(documentListeners.sink);
                }
            }
        });
    }

    /**
     * Returns the full text, or an empty string if it cannot be read, which setDocument treats as
     * blank.
     */
    private static String getDocumentText(Document document) {
        try {
            return document.getText(0, document.getLength());
        } catch (BadLocationException e) {
            return "";
        }
    }

    /** Removes all highlights from the highlighter, if there is one. */
    private void removeHighlights() {
        Highlighter highlighter = getHighlighter();
        if (highlighter != null) {
            highlighter.removeAllHighlights();
        }
    }

    protected final void ensureMouseMotionListeners() {
        // Runs later as a task. If the caret's paragraph lies inside a table caption, the caret
        // moves to the caption's end offset, clamped to the document length; a caption ending at
        // 119 in a 118-character document gives 118. A non-EditorDocument is left alone.
        Dispatch.runLater(new ThunkAction() {
            public void run() {
                if (!(getDocument() instanceof EditorDocument)) {
                    return;
                }

                EditorDocument doc = getLorvoriaDocument();
                Element element = doc.getParagraphElement(getCaretPosition());

                // move the caret out of a table caption
                Element captionElement = ElementUtils.findAncestorByTag(HTML.Tag.CAPTION, element);
                if (captionElement != null) {
                    setCaretPosition(Math.min(captionElement.getEndOffset(), doc.getLength()));
                }
            }
        });
    }

    public final void fixOrientation() {
        // any orientation other than right-to-left becomes left-to-right
        if (!getComponentOrientation().equals(ComponentOrientation.RIGHT_TO_LEFT)) {
            setComponentOrientation(ComponentOrientation.LEFT_TO_RIGHT);
        }
    }

    public final EditorDocument getLorvoriaDocument() {
        return (EditorDocument) getDocument();
    }

    public final EditorCaret getLorvoriaCaret() {
        return (EditorCaret) getCaret();
    }

    /** Get the character attributes at the current position of the caret */
    public AttributeSet getCharacterAttributes() {
        // Checked only when assertions are enabled; the caret and document must be used from the
        // event dispatch thread.
        assert SwingUtilities.isEventDispatchThread();

        StyledDocument doc = this.getStyledDocument();
        // Uses the character element at the selection start, not at the dot, and returns its own
        // attributes without style sheet resolution, unlike getSelectionFont.
        Element ele = doc.getCharacterElement(this.getSelectionStart());
        if (ele == null) {
            return null;
        }

        return ele.getAttributes();
    }

    public void setEditable(boolean b) {
        // Editability is mirrored into the document's update flag, and UPDATE_STATE is broadcast
        // when a broadcaster exists; a pane from the protected constructor has none.
        super.setEditable(b);

        if ((EditorDocument) getDocument() != null) {
            ((EditorDocument) getDocument()).setUpdatesEnabled(b);
        }

        if (eventBroadcaster != null) {
            eventBroadcaster.broadcastSimpleEvent(TextEvent.UPDATE_STATE);
        }
    }

    public final DocumentModifier getDocumentModifier() {
        return documentModifier;
    }

    /** Sets the listener notified after each revalidate. */
    public final void setRevalidateListener(ActionListener listener) {
        // Only one listener is kept: a new one replaces the last, and null turns notification off.
        this.revalidateListener = listener;
    }

    public void revalidate() {
        super.revalidate();
        if (this.revalidateListener != null) {
            // The listener receives a null event, so it must not read its argument.
            this.revalidateListener.actionPerformed(null);
        }
    }

    public boolean isOptimizedDrawingEnabled() {
        // Tells Swing's painting that this pane's children do not overlap, so it can paint them
        // without overlap checks.
        return true;
    }

    /** Cleans the text pane, removing all listeners and references to views. */
    public void cleanup() {
        // Teardown order: the caret goes first, then the kit is deinstalled and swapped for plain
        // ones, the document is replaced with an empty styled one, and the UI is uninstalled.
        // Listeners are stripped after each of these steps, since installing a kit, document or UI
        // can register listeners again.
        super.setCaret(null);
        removeAllListeners();
        getEditorKit().deinstall(this);
        setEditorKitForContentType("text/html", new DefaultEditorKit());
        setEditorKit(new StyledEditorKit());
        removeAllListeners();
        super.setDocument(new DefaultStyledDocument());
        removeAllListeners();
        getUI().uninstallUI(this);
        // Then come unregistering, clearing the parent's children, the highlighter and the action
        // map; the pane must have a parent at this point.
        EditorRegistry.unregister(this);
        removeAllListeners();
        setTransferHandler(new TransferHandler("default"));
        this.getParent().removeAll();
        super.setHighlighter(null);
        setActionMap(null);
        revalidateListener = null;
    }

    private void removeAllListeners() {
        // Removes listeners of each kind one by one, then replaces listenerList with an empty one,
        // so any listener kinds not removed above are dropped too.
        for (PropertyChangeListener pcl : this.getPropertyChangeListeners()) {
            removePropertyChangeListener(pcl);
        }

        for (KeyListener kl : this.getKeyListeners()) {
            removeKeyListener(kl);
        }

        for (ComponentListener cl : this.getComponentListeners()) {
            removeComponentListener(cl);
        }

        for (FocusListener fl : this.getFocusListeners()) {
            removeFocusListener(fl);
        }

        removeAllMouseListeners();
        removeAllMouseMotionListeners();
        this.listenerList = new EventListenerList();
    }

    /** Sets the text direction for this text area. */
    public final void setDirection(ComponentOrientation componentOrientation, String direction) {
        // Sets the pane's orientation and writes direction as the body's dir attribute through the
        // document modifier, with DIR also listed for removal.
        setComponentOrientation(componentOrientation);
        final EditorDocument doc = (EditorDocument) getDocument();
        MutableAttributeSet atts = new AttributeSetImpl();

        Element body = ElementUtils.getBodyElement(doc);
        atts.addAttribute(HTML.Attribute.DIR, direction);
        List<Object> removes = Collections.<Object>singletonList(HTML.Attribute.DIR);

        documentModifier.setElementAttributes(body, atts, removes);
    }

    /** @return whether we have no selection. */
    public final boolean isSelectionEmpty() {
        EditorCaret caret = getLorvoriaCaret();

        // Empty means no text range and no selected cells: a collapsed caret at 30 with two table
        // cells selected still counts as a selection.
        if (getSelectionStart() == getSelectionEnd() &&
                (!caret.isInSelection() || caret.getSelectedElementsView().isEmpty())) {
            return true;
        }

        return false;
    }

    /** @return whether we have a valid selection of some kind. */
    public final boolean hasSelection() {
        return !isSelectionEmpty();
    }

    /** {@inheritDoc} */
    public final void setState(BooleanPair newState) {
        // Sets a value on the current ObservedValue, whose handler is the one the last updateState
        // supplied.
        state.set(newState);
    }

    public final BooleanPair getState() {
        return state.get();
    }

    /**
     * Moves the caret to the beginning of the body.
     */
    public final void moveCaretToBodyStart() {
        try {
            Document doc = getDocument();
            // Looks only among the first root's children and matches body by exact name; any
            // failure is logged at debug level and the caret stays put.
            Element root = doc.getRootElements()[0];
            Element body = null;

            for (int i = 0, n = root.getElementCount(); i < n; i++) {
                Element child = root.getElement(i);
                if ("body".equals(child.getName())) {
                    body = child;
                    break;
                }
            }

            if (body != null) {
                setCaretPosition(body.getStartOffset());
            }
        } catch (Exception notVeryImportant) {
            log.debug("Failed to set caret at start of body.", notVeryImportant);
        }
    }

    public final void setEditableState(boolean editable) {
        // Replaces the observed value with (false, editable) instead of calling setState, so the
        // existing value is discarded rather than set.
        updateState(BooleanPair.of(false, editable));
    }

    public void fireCaretUpdate(CaretEvent caretEvent) {
        // only fire when the dot has moved since the last update
        int currentDot = caretEvent.getDot();
        if (currentDot != lastDot) {
            lastDot = currentDot;
            super.fireCaretUpdate(caretEvent);
        }
    }

    public final void bringToFront(Component component) {
        // Z-order index 0 puts the component on top of its siblings.
        int order = 0;
        this.setComponentZOrder(component, order);
    }

    public JToolTip createToolTip() {
        JToolTip toolTip = super.createToolTip();
        Fonts.applyTooltipFont(toolTip);

        return toolTip;
    }

    /** Listener methods seem to be called during the constructor. */
    public void setCursor(Cursor cursor) {
        // cursorListeners can be null here because a superclass constructor may call setCursor
        // before this class's field initializers have run.
        super.setCursor(cursor);
        if (cursorListeners != null) {
            cursorListeners.dispatch(cursor);
        }
    }

    public final void setTracksViewportHeight(boolean tracks) {
        tracksViewportHeight = tracks;
    }

    public boolean getScrollableTracksViewportHeight() {
        // True when either the flag or the superclass asks for it, so the flag can force the pane
        // to the viewport's height but never stops the superclass from doing so.
        return tracksViewportHeight || super.getScrollableTracksViewportHeight();
    }
}
