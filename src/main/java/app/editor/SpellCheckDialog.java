/*
 * Runs a non-modal spell-check pass over one or more text components, stepping from one flagged
 * word to the next and letting the user ignore, change, add or undo. After showFor picks the first
 * component and the dialog opens, a one-shot timer calls refresh. showCurrentError then rescans
 * the whole current document from replaceOffset and passes the hit through checkCurrent and
 * processCurrentError. These either apply a stored Change All mapping, skip the hit, move on to
 * the next component, finish, or select the word and fill the fields. Each edit pushes an
 * UndoEntry and sets replaceOffset, so the next rescan resumes at the edited spot. The spell
 * checker, controller, operation manager and undo stack are set only once the session delivers its
 * checker in attachSession.
 */
package app.editor;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.apache.commons.logging.ThrowableConsumer;
import com.lorvoria.editlive.common.EditorController;
import com.lorvoria.editlive.common.TextEvent;
import com.lorvoria.editlive.java2.editor.EditorDocument;
import com.lorvoria.editlive.java2.editor.operation.OperationManager;
import com.lorvoria.editlive.plugins.ErrorReporter;
import com.lorvoria.editlive.spelling.SpellChecker;

import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Stack;

import javax.swing.AbstractButton;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.ScrollPaneConstants;
import javax.swing.Timer;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.text.BadLocationException;
import javax.swing.text.Caret;
import javax.swing.text.Document;
import javax.swing.text.JTextComponent;
import javax.swing.text.Position;
import javax.swing.text.html.HTMLDocument;

/**
 * Registers itself as its own window listener in attachSession, so closing the window broadcasts
 * the spelling-finished event to the editor controller.
 */
public final class SpellCheckDialog extends JDialog implements WindowListener
{
    static final Log LOG = LogFactory.getLog(SpellCheckDialog.class);

    /**
     * Its text switches between two resource strings in selectCurrentWord, depending on whether
     * the current problem is a misspelling or a repeated word.
     */
    final JLabel problemLabel = ComponentFactory.newLabel();
    /**
     * Holds the word under check; applyReplacement records this text in each undo entry, and
     * addToDictionary stores it as a custom word.
     */
    public final JTextField problemField = ComponentFactory.newTextField();

    private final JLabel suggestionLabel = ComponentFactory.newLabel();
    public final JButton undoButton = ComponentFactory.newButton();
    public final JButton ignoreButton = ComponentFactory.newButton();
    public final JButton ignoreAllButton = ComponentFactory.newButton();
    public final JButton changeButton = ComponentFactory.newButton();
    public final JButton changeAllButton = ComponentFactory.newButton();
    private final JButton cancelButton = ComponentFactory.newButton();
    private final JButton addButton = ComponentFactory.newButton();

    private final JLabel changeLabel = ComponentFactory.newLabel();
    /**
     * Holds the replacement text: the first suggestion, the error's own suggestion, a Change All
     * mapping, or empty for a repeated word.
     */
    public final JTextField changeField = ComponentFactory.newTextField();
    private final JScrollPane suggestionScroll = new JScrollPane();
    private final JList suggestionList = ComponentFactory.newList();
    /**
     * Maps a problem word to the replacement chosen with Change All; processCurrentError applies
     * it to each later occurrence without asking, and undo removes the entry again.
     */
    private Map<String, String> replacements = new HashMap<String, String>();

    /**
     * All components to be checked, in order; currentIndex points into this array and
     * currentComponent is the element at that index.
     */
    JTextComponent[] textComponents;
    JTextComponent currentComponent;
    private int currentIndex;

    SpellChecker spellChecker;
    EditorController editor;
    /**
     * Passed to WordTokenizer.create each time findErrors rebuilds the word stream.
     */
    OperationManager operationManager;

    DefaultListModel suggestionModel;

    /**
     * One-shot 250 ms timer started on each show; when it fires, the shared action listener calls
     * refresh.
     */
    private Timer timer;
    /*
    * Set when the current problem is a repeated word.
    */
    boolean doubleWord;
    /**
     * Set by refresh and cleared when the pass ends, so windowOpened rescans only after the first
     * refresh has run.
     */
    private boolean pendingRefresh;

    /**
     * One entry per edit (word, component index, offset); undo pops it to return to that spot.
     */
    Stack<UndoEntry> undoStack;

    /**
     * Guards addNotify so the inset correction is applied only once, even if the peer is created
     * again.
     */
    private boolean sizeAdjusted;
    /**
     * Document offset from which showCurrentError resumes the search; it is set to the start of a
     * replaced word, or to the end of a skipped one.
     */
    private int replaceOffset;
    /**
     * Current hit of the navigator, or null when the current component has no more problems.
     */
    SpellingResult currentError;
    EditableText session;

    /**
     * Logs failures of the document text read in findErrors; that path then yields a null
     * navigator.
     */
    private static final ThrowableConsumer retrievalFailure = ThrowableConsumer.forError(LOG, "Unable to retrieve content from document");


    /**
     * The private constructors only build the widgets; the public ones then attach the session.
     */
    private SpellCheckDialog(Frame parent)
    {
        super(parent);
        initComponents();
    }

    private SpellCheckDialog(Dialog parent)
    {
        super(parent);
        initComponents();
    }


    /**
     * The dialog is usable only after the session's spell checker has been delivered to
     * attachSession; until then, spellChecker, editor and undoStack stay null.
     */
    public SpellCheckDialog(Frame parent, final EditableText session, final EditorController controller,
                            final OperationManager manager)
    {
        this(parent);
        attachSession(parent, session, controller, manager);
    }

    public SpellCheckDialog(final Dialog parent, final EditableText session, final EditorController controller,
                            final OperationManager manager)
    {
        this(parent);
        attachSession(parent, session, controller, manager);
    }

    private void initComponents()
    {
        // The listener given to setupDialog routes its action to close, which hides and disposes
        // the dialog.
        ComponentFactory.setupDialog(this, new ActionListener() { public void actionPerformed(ActionEvent e) { close(); } });

        JPanel spellcheckPane = ComponentFactory.newGridBagPanel();
        JPanel buttonPane = ComponentFactory.newGridBagPanel();

        Container contentPane = getContentPane();
        contentPane.setLayout(new GridBagLayout());

        {   // add the sub panes
            GridBagConstraints constraints = new GridBagConstraints();
            // The spell-check pane fills row 0 in both directions and takes all extra width; the
            // button pane then drops its x weight and fills only vertically, so it keeps its
            // preferred width.
            constraints.weightx = 1;
            constraints.weighty = 1;
            constraints.gridy = 0;
            constraints.fill = GridBagConstraints.BOTH;
            contentPane.add(spellcheckPane, constraints);
            constraints.fill = GridBagConstraints.VERTICAL;
            constraints.weightx = 0;
            contentPane.add(buttonPane, constraints);
        }

        {
            GridBagConstraints constraints = new GridBagConstraints();
            constraints.weightx = 1;
            constraints.weighty = 0;
            constraints.insets.right = 0;
            constraints.insets.left = 20;
            constraints.insets.top = 10;
            constraints.insets.bottom = 0;
            // With gridx fixed at 0 and gridy left relative, each added widget goes below the
            // previous one in a single column.
            constraints.gridx = 0;
            constraints.fill = GridBagConstraints.HORIZONTAL;

            setTitle(ResourceStrings.getString(40));
            setResizable(false);
            setModal(false);

            problemLabel.setText(ResourceStrings.getString(117));
            spellcheckPane.add(problemLabel, constraints);

            // Top insets alternate: 4 between a label and its field, 8 before the next label.
            constraints.insets.top = 4;
            problemField.setToolTipText(ResourceStrings.getString(244));
            spellcheckPane.add(problemField, constraints);

            constraints.insets.top = 8;
            changeLabel.setText(ResourceStrings.getString(39));
            spellcheckPane.add(changeLabel, constraints);

            constraints.insets.top = 4;
            changeField.setToolTipText(ResourceStrings.getString(246));
            spellcheckPane.add(changeField, constraints);

            constraints.insets.top = 8;
            suggestionLabel.setText(ResourceStrings.getString(238));
            spellcheckPane.add(suggestionLabel, constraints);

            constraints.insets.top = 4;
            // The list is the last row, so it gets the bottom margin and fills both directions.
            constraints.insets.bottom = 20;
            constraints.fill = GridBagConstraints.BOTH;
            suggestionScroll.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
            suggestionScroll.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);
            suggestionScroll.setOpaque(true);
            spellcheckPane.add(suggestionScroll, constraints);

            suggestionList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
            suggestionList.setToolTipText(ResourceStrings.getString(237));
            suggestionScroll.getViewport().add(suggestionList);
            // Fixing the minimum at the preferred size stops GridBagLayout from shrinking the list
            // to nothing when space is short.
            suggestionScroll.setMinimumSize(suggestionScroll.getPreferredSize());
        }
        {
            GridBagConstraints constraints = new GridBagConstraints();
            constraints.weightx = 1;
            constraints.weighty = 0;
            constraints.insets.right = 20;
            constraints.insets.left = 12;
            constraints.insets.top = 10;
            constraints.insets.bottom = 0;
            constraints.gridx = 0;
            constraints.fill = GridBagConstraints.HORIZONTAL;

            ignoreButton.setText(ResourceStrings.getString(78));
            ignoreButton.setActionCommand("Ignore");
            ignoreButton.setToolTipText(ResourceStrings.getString(81));
            buttonPane.add(ignoreButton, constraints);

            constraints.insets.top = 8;
            // Buttons after the first get a top inset of 8; only the last (Cancel) adds a bottom
            // margin of 20.
            setupButton(buttonPane, constraints, ignoreAllButton, "Ignore All",
                        ResourceStrings.getString(79),
                        ResourceStrings.getString(80));

            addButton.setText(ResourceStrings.getString(1052));
            addButton.setActionCommand("Add");
            buttonPane.add(addButton, constraints);

            setupButton(buttonPane, constraints, changeButton, "Change",
                        ResourceStrings.getString(35),
                        ResourceStrings.getString(38));

            setupButton(buttonPane, constraints, changeAllButton, "Change All",
                        ResourceStrings.getString(36),
                        ResourceStrings.getString(37));

            setupButton(buttonPane, constraints, undoButton, "Undo",
                        ResourceStrings.getString(250),
                        ResourceStrings.getString(251));

            constraints.insets.bottom = 20;
            setupButton(buttonPane, constraints, cancelButton, "Cancel",
                        ResourceStrings.getString(29),
                        ResourceStrings.getString(234));
        }

        // One listener handles every button and, below, the timer too; it dispatches on the event
        // source.
        ActionListener listener = new DialogActionListener();
        for (AbstractButton button : new AbstractButton[] {ignoreButton, ignoreAllButton, changeButton, changeAllButton,
                                                           cancelButton, undoButton, addButton})
            button.addActionListener(listener);

        ListSelectionListener listSelectionListener = new SuggestionSelectionListener();
        suggestionList.addListSelectionListener(listSelectionListener);
        this.suggestionModel = new DefaultListModel();
        this.suggestionList.setModel(suggestionModel);

        // Non-repeating, so each setVisible(true) produces exactly one delayed refresh.
        this.timer = new Timer(250, listener);
        this.timer.setRepeats(false);

        pack();

        final SpellCheckDialog dialog = this;

        // Gives each widget a fixed component name, so it can be found by name rather than by
        // reference.
        dialog.problemField.setName("problemTextFld");
        dialog.undoButton.setName("undoButton");
        dialog.addButton.setName("addButton");
        dialog.ignoreButton.setName("ignoreButton");
        dialog.ignoreAllButton.setName("ignoreAllButton");
        dialog.changeButton.setName("changeButton");
        dialog.changeAllButton.setName("changeAllButton");
        dialog.cancelButton.setName("cancelButton");
        dialog.changeField.setName("changeToTextFld");
        dialog.suggestionScroll.setName("JScrollPane1");
        dialog.suggestionList.setName("suggestionList");

    }

    /**
     * Sets label, action command and tooltip, then adds the button with the shared constraints,
     * whose insets the caller adjusts between calls.
     */
    private static void setupButton(JPanel buttonPane, GridBagConstraints constraints,
                                    JButton button, String actionCommand, String text, String tip)
    {
        button.setText(text);
        button.setActionCommand(actionCommand);
        button.setToolTipText(tip);
        buttonPane.add(button, constraints);
    }

    /**
     * The component argument only parents the error message shown when the spell checker cannot be
     * obtained.
     */
    private void attachSession(final Component component, final EditableText session, final EditorController controller,
                               final OperationManager manager)
    {
        addWindowListener(this);
        this.session = session;
        // On success, the controller, the operation manager, a fresh undo stack and the saved
        // custom words are taken on; on failure, only a log line and an error message follow.
        session.getSpellChecker().consume(new ValueConsumer() {
            public void accept(Object object)
            {
                spellChecker = (SpellChecker)object;
                editor = controller;
                operationManager = manager;
                doubleWord = false;
                undoStack = new Stack<UndoEntry>();
                // Words stored earlier through addToDictionary are re-added, so they are not
                // flagged again in this session.
                for (String dictionaryWord : CustomWordStore.loadWords())
                    spellChecker.addWord(dictionaryWord);
            }
        }, new ThunkAction() {
            public void run()
            {
                LOG.error("Unable to load spelling dialog, background spell checking failed to initialise");
                new ErrorReporter().showError(component, ResourceStrings.getString(314));
            }
        });

    }


    /**
     * Each opening centres the dialog and restarts the timer, which leads to a refresh about 250
     * ms later.
     */
    public void setVisible(final boolean visible)
    {   // on open, center the dialog and start the refresh timer
        if (visible)
        {
            ComponentFactory.centerDialog(this);
            this.timer.start();
        }
        super.setVisible(visible);
    }

    /**
    * Called when this component is added to a top level window.
    * The first time, the size of the dialog is grown by its insets.
    */
    public void addNotify()
    {
        // Record the size of the dialog.
        Dimension dimension = this.getSize();

        // The size is read before super.addNotify so that it is the packed content size, before
        // the window decorations exist.
        super.addNotify();

        if (this.sizeAdjusted) return;
        this.sizeAdjusted = true;

        // Compensate for the insets.

        // get the insets
        Insets insets = this.getInsets();

        // adjust the size by the insets.
        this.setSize(insets.left + insets.right + dimension.width,
                insets.top + insets.bottom + dimension.height);
    }

    private void setWaitCursor(final boolean waitCursor)
    {
        setCursor(waitCursor ? Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR) : Cursor.getDefaultCursor());
    }

    /**
     * Relies on the word still being selected (from selectCurrentWord), because replaceSelection
     * overwrites exactly that range.
     */
    private void applyReplacement(final SpellingResult spellError)
    {
        ArgumentCheck.requireNonNull(spellError);
        // When the component carries an UndoTarget under "docListener", the editor's undo manager
        // is restored from it before the edit.
        if (currentComponent.getClientProperty("docListener") instanceof UndoTarget)
        {
            final EditorUndoManager undoManager = editor.getUndoManager();
            final UndoTarget listener = (UndoTarget) currentComponent.getClientProperty("docListener");
            undoManager.restoreFrom(listener);
        }
        // Resuming at the word's start means the inserted replacement is checked again on the next
        // rescan.
        this.replaceOffset = spellError.start;
        this.currentComponent.replaceSelection(changeField.getText());
        changeField.getText();
        // The entry stores the original word, so undo can also drop any Change All mapping made
        // for it.
        UndoEntry undoEntry = UndoEntry.of(this.problemField.getText(), currentIndex, replaceOffset);
        undoStack.push(undoEntry);
        // Rescans from replaceOffset; with a Change All mapping in place, this can chain through
        // every later occurrence.
        showCurrentError();
    }

    /**
     * Restores the normal cursor in the finally block, so it is reset even if the thunk throws.
     */
    private <T> T runWithWaitCursor(final Thunk<T> thunk)
    {
        setWaitCursor(true);
        try
        {
            return thunk.get();
        }
        finally
        {
            setWaitCursor(false);
        }
    }

    /**
     * Hides the caret of the previous component first, so currentComponent must already be set, as
     * showFor and undo ensure.
     */
    private void selectComponent(final int index)
    {   // turn off the caret on the current component.
        setCaretVisible(false);
        this.currentIndex = index;
        this.currentComponent = this.textComponents[this.currentIndex];
        // turn on the caret on the new component
        setCaretVisible(true);
        // A new component is searched from its start unless the caller sets replaceOffset
        // afterwards, as undo does.
        this.replaceOffset = 0;
        // The navigator is discarded here; only the caret and selection updates that findErrors
        // makes on every component matter.
        findErrors();
    }

    private void setCaretVisible(boolean visible)
    {
        this.currentComponent.getCaret().setVisible(visible);
    }

    /**
     * Rebuilds the navigator from the full current text on each call, so offsets stay correct
     * after edits.
     */
    private void showCurrentError()
    {
        // With no current component, there is nothing to check and the dialog closes.
        if (this.currentComponent == null)
        {   // No active components.
            setVisible(false);
            dispose();
            return;
        }
        this.problemField.setText("");
        this.changeField.setText("");
        this.changeButton.setText(ResourceStrings.getString(35));
        this.doubleWord = false;
        // advanceTo moves the fresh search to the first problem at or after replaceOffset.
        currentError = findErrors().advanceTo(this.replaceOffset);
        checkCurrent();
    }

    /**
     * Decides what happens to currentError, in order: apply a stored mapping, skip a repeat at a
     * paragraph start, move to the next component or finish, or present the word.
     */
    private void processCurrentError()
    {

        // A word already covered by Change All is selected and replaced at once; applyReplacement
        // then continues the scan.
        if (currentError != null && replacements.containsKey(currentError.getWord()))
        {
            selectCurrentWord();
            changeField.setText(replacements.get(currentError.getWord()));
            applyReplacement(currentError);
            return;
        }

        if (currentComponent.getDocument() instanceof HTMLDocument && currentError != null &&
            currentError.getStatus().orValue(null) == WordStatus.DOUBLE)
        {
            HTMLDocument doc = (HTMLDocument) currentComponent.getDocument();
            // A repeated word that begins an HTML paragraph is skipped by resuming at its end,
            // since the earlier copy lies in a previous paragraph.
            if (currentError.start == doc.getParagraphElement(currentError.start).getStartOffset())
            {
                this.replaceOffset = currentError.end;
                showCurrentError();
                return;
            }
        }

        if (currentError == null)
        {
            // Example: with three components and currentIndex 1, index 2 is selected; at index 2
            // the pass ends.
            if (this.currentIndex + 1 < this.textComponents.length)
            {   // more components
                selectComponent(this.currentIndex + 1);
                showCurrentError();
            }
            else
            {
                final SpellCheckDialog dialog = this;
                // The dialog is disposed before the completion message, and pendingRefresh is
                // cleared so a later windowOpened does not rescan.
                dispose();
                dialog.pendingRefresh = false;
                JOptionPane.showMessageDialog(dialog.getOwner(), ResourceStrings.getString(346),
                                              EditorController.getAppName(), JOptionPane.INFORMATION_MESSAGE);
                dialog.notifyClosed();
            }
            return;
        }

        // Otherwise the user must choose an action for this word.
        selectCurrentWord();
    }

    /**
     * Returns null when there is no current component or the document text cannot be read.
     */
    private SpellingNavigator findErrors()
    {
        if (this.currentComponent != null)
        {
            return (SpellingNavigator) Attempts.attempt(BadLocationException.class, new ThrowingThunkMapper() {
                        public Object get() throws Throwable
                        {
                            final Document doc = currentComponent.getDocument();
                            return doc.getText(0, doc.getLength());
                        }
                    }, retrievalFailure).mapOr(new Mapper()
            {
                public Object apply(final Object object)
                {
                    final String content = (String) object;
                    // The client property must hold the exact string "true" to turn on source mode
                    // in the iterator.
                    final boolean sourceMode =
                            "true".equals(currentComponent.getClientProperty("lorvoriaCodeView"));
                    final SpellChecker checker = spellChecker;
                    final IgnoredWordList context = session.getIgnoredWords();
                    final WordTokenizer input = WordTokenizer.create(content, operationManager, session.getTokenizerFactory());
                    final SpellingIterator search = SpellingIterator.create(input, content, checker, sourceMode, true, context);
                    // The iterator is positioned at the document start; callers then move it on
                    // with advanceTo.
                    search.advanceTo(0);

                    SpellingNavigator result = new SpellingNavigator(search, context);

                    // Only the current component shows an EditorCaret; each other component has
                    // its selection collapsed to its end, so no stale highlight remains.
                    for (final JTextComponent component : textComponents)
                    {
                        final Caret caret = component.getCaret();
                        if (caret instanceof EditorCaret)
                            ((EditorCaret)caret).setVisible(currentComponent == component);
                        if (component != currentComponent)
                            component.setSelectionStart(component.getSelectionEnd());
                        component.repaint();
                    }

                    return result;
                }
            }, null);
        }
        return null;
    }

    /**
     * Precondition: currentError is not null; processCurrentError only reaches this once the null
     * case has returned.
     */
    private void selectCurrentWord()
    {
        final int start = currentError.start;
        final int end = currentError.end;
        if (currentComponent.getCaret() instanceof EditorCaret)
            ((EditorCaret) currentComponent.getCaret()).setDotWithBias(start, Position.Bias.Forward);
        currentComponent.setSelectionStart(start);
        currentComponent.setSelectionEnd(end);
        currentComponent.getCaret().setSelectionVisible(true);
        try
        {
            // Scrolls to the word's end; if that offset cannot be mapped to the view, only a debug
            // line is logged and the word stays selected.
            Rectangle startRect = currentComponent.modelToView(end);
            currentComponent.scrollRectToVisible(startRect);
        }
        catch (BadLocationException e)
        {
            LOG.debug("Unable to scroll to incorrect word", e);
        }
        currentComponent.repaint();
        this.problemField.setText(this.currentError.getWord());
        // Reset first, so a result without a status counts as a plain problem.
        this.doubleWord = false;
        // The listener gets the error's status, when it has one, before the enable states below
        // read doubleWord.
        this.currentError.getStatus().ifPresent(new ValueConsumer() {
            public void accept(final Object object)
            {
                final WordStatus wordStatus = (WordStatus) object;
                if (wordStatus == WordStatus.DOUBLE)
                {
                    problemLabel.setText(ResourceStrings.getString(58));
                    changeField.setText("");
                    doubleWord = true;
                    return;
                }
                else if (wordStatus == WordStatus.MISSPELLED)
                {
                    problemLabel.setText(ResourceStrings.getString(117));
                    String defaultSuggestion = "";
                    // Suggestions come from the spell checker under a wait cursor, and the list
                    // model is refilled with them.
                    int count = runWithWaitCursor(new Thunk<Integer>()
                    {
                        public Integer get()
                        {
                            final List suggestions = spellChecker.suggest(problemField.getText());
                            suggestionModel.clear();
                            for (Object s : suggestions) suggestionModel.addElement(s);
                            return suggestions.size();

                        }
                    }).intValue();

                    if (count > 0)
                        defaultSuggestion = (String)suggestionModel.getElementAt(0);

                    // A suggestion carried by the error itself overrides the first list entry.
                    defaultSuggestion = currentError.getSuggestions().orValue(defaultSuggestion);

                    changeField.setText(defaultSuggestion);
                }
            }
        });
        // A repeated word has no replacement text, so editing, adding, Ignore All and Change All
        // are turned off, and Change is relabelled for deletion.
        this.changeField.setEnabled(!this.doubleWord);
        this.addButton.setEnabled(!this.doubleWord);

        if (this.doubleWord)
            this.suggestionModel.clear();

        this.ignoreButton.setEnabled(true);
        this.ignoreAllButton.setEnabled(!this.doubleWord);
        this.changeButton.setText(this.doubleWord ? ResourceStrings.getString(52) :
                                                    ResourceStrings.getString(35));
        this.changeButton.setEnabled(true);
        this.changeAllButton.setEnabled(!this.doubleWord);
        this.cancelButton.setEnabled(true);
        // Undo is offered only when an edit has been recorded, so undo never pops an empty stack
        // from the button.
        this.undoButton.setEnabled(!undoStack.empty());
    }

    /**
     * Moves to the next hit of the current navigator without a rescan, then applies the same
     * filtering as a rescan.
     */
    public void ignore()
    {
        currentError = currentError.next();
        checkCurrent();
    }

    private void checkCurrent()
    {
        final Document document = currentComponent.getDocument();
        // Since && binds tighter than ||, a hit is processed when it is null, the document is not
        // an EditorDocument, or its range is bidi-safe and does not cross a table boundary.
        boolean process = currentError == null ||
                          !(document instanceof EditorDocument) ||
                          ((EditorDocument) document).isBidiSafe(currentError.start, currentError.end) &&
                          !((EditorDocument) document).isTableBoundary(currentError.start, currentError.end);
        if (process)
        {
            processCurrentError();
        }
        else
        {
            // Skipping works through replaceOffset: showCurrentError rescans from the end of the
            // rejected range and replaces the result of next().
            replaceOffset = currentError.end;
            currentError = currentError.next();
            showCurrentError();
        }
    }

    /**
     * The navigator marks the word ignored and moves on, and the session rechecks its text with
     * the updated list.
     */
    public void ignoreAll()
    {
        currentError = currentError.ignoreAndNext();
        session.recheckAll();
        processCurrentError();
    }

    public void change()
    {
        if (this.doubleWord)
        {   // delete the trailing word
            // For a repeated word, Change removes the selected second copy with the space before
            // it (one space stays between the words). An empty word is pushed, so a later undo
            // removes no replacement mapping.
            // The edits before it are an undo step of their own.
            editor.eventBroadcaster.broadcastEvent(new TextEvent(this.currentComponent, TextEvent.ADD_UNDO, this.currentComponent.getText(), 0));
            // The selection end still lies at currentError.end from selectCurrentWord. Example: in
            // "the the cat", the second "the" spans 4 to 7, so the range 3 to 7 is removed,
            // leaving "the cat".
            this.currentComponent.setSelectionStart(currentError.start - 1);
            this.currentComponent.replaceSelection("");
            // The check goes on where the removed space began (the word's start may now lie past
            // the end of the text).
            this.replaceOffset = currentError.start - 1;
            UndoEntry undoEntry = UndoEntry.of("", currentIndex, currentError.start);
            undoStack.push(undoEntry);
            showCurrentError();
            return;
        }

        applyReplacement(currentError);
    }

    /**
     * A mapping is stored only when the replacement differs from the word; the current occurrence
     * is replaced either way.
     */
    public void changeAll()
    {
        final SpellCheckDialog dialog = this;
        if (!dialog.problemField.getText().equals(dialog.changeField.getText()))
        {
            String problem = dialog.problemField.getText();
            String replacement = dialog.changeField.getText();
            dialog.replacements.put(problem, replacement);
        }
        applyReplacement(currentError);
    }

    public void close()
    {
        setVisible(false);
        dispose();
    }

    /**
     * Broadcasts an undo to the editor first, then returns to the component and offset recorded
     * for that edit.
     */
    public void undo()
    {
        this.editor.eventBroadcaster.broadcastSimpleEvent(TextEvent.UNDO_ACTION);
        UndoEntry undoEntry = undoStack.pop();
        // selectComponent resets replaceOffset to 0, so the recorded offset must be set after it.
        selectComponent(undoEntry.index);
        this.replaceOffset = undoEntry.offset;
        // For a repeated-word deletion, the word is empty and no mapping is removed.
        replacements.remove(undoEntry.word);
        showCurrentError();
    }

    /**
     * The word is saved to the custom word store and then handled as Ignore All, so it is skipped
     * for the rest of the pass.
     */
    public void addToDictionary()
    {
        String problem = this.problemField.getText();
        CustomWordStore.addCustomWord(problem);
        ignoreAll();
    }

    /**
     * Called when the timer fires; it marks that a refresh has happened, so windowOpened may
     * rescan later.
     */
    void refresh()
    {
        showCurrentError();
        this.pendingRefresh = true;
    }

    /**
     * Dispatches on the event source identity; the timer is tested separately because it is not
     * one of the buttons.
     */
    final class DialogActionListener implements ActionListener
    {
        private SpellCheckDialog dialog;

        DialogActionListener()
        {
            dialog = SpellCheckDialog.this;
        }

        public void actionPerformed(final ActionEvent event)
        {
            final Object source = event.getSource();
            if (source == dialog.ignoreButton)
                dialog.ignore();
            else if (source == dialog.ignoreAllButton)
                dialog.ignoreAll();
            else if (source == dialog.changeButton)
                dialog.change();
            else if (source == dialog.changeAllButton)
                dialog.changeAll();
            else if (source == dialog.cancelButton)
                dialog.close();
            else if (source == dialog.undoButton)
                dialog.undo();
            else if (source == dialog.addButton)
                dialog.addToDictionary();
            if (source == dialog.timer)
                dialog.refresh();
        }
    }

    /**
     * Does nothing when the selection index is -1, for example after the model is cleared.
     */
    void copySuggestion()
    {
        int index = this.suggestionList.getSelectedIndex();
        if (index >= 0)
            this.changeField.setText((String) suggestionModel.getElementAt(index));
    }

    /**
     * Copies the selected suggestion into the change field, so a click in the list changes what
     * Change applies.
     */
    final class SuggestionSelectionListener implements ListSelectionListener
    {
        private SpellCheckDialog dialog;

        SuggestionSelectionListener()
        {
            dialog = SpellCheckDialog.this;
        }

        public void valueChanged(final ListSelectionEvent listSelectionEvent)
        {
            if (listSelectionEvent.getSource() == dialog.suggestionList)
                dialog.copySuggestion();
        }
    }

    /**
     * After the normal handling, a closing request hides and disposes the dialog.
     */
    protected final void processWindowEvent(final WindowEvent windowEvent)
    {
        super.processWindowEvent(windowEvent);

        if (windowEvent.getID() == WindowEvent.WINDOW_CLOSING)
        {
            setVisible(false);
            dispose();
        }
    }

    public void windowActivated(final WindowEvent windowEvent)
    {
        // unimplemented
    }

    public void windowClosed(final WindowEvent windowEvent)
    {
        notifyClosed();
    }

    public void windowClosing(final WindowEvent windowEvent)
    {
        notifyClosed();
    }

    /**
     * Tells the editor that the spell-check pass has ended.
     */
    private void notifyClosed()
    {
        this.editor.eventBroadcaster.broadcastSimpleEvent(TextEvent.SPELLING_FINISHED);
    }

    public void windowDeactivated(final WindowEvent windowEvent)
    {
        // unimplemented method
    }

    public void windowDeiconified(final WindowEvent windowEvent)
    {
        // unimplemented method
    }

    public void windowIconified(final WindowEvent windowEvent)
    {
        // unimplemented method
    }

    /**
     * Rescans only after a refresh has already run; before that, the timer triggers the first
     * scan.
     */
    public void windowOpened(final WindowEvent windowEvent)
    {
        if (pendingRefresh)
            showCurrentError();
    }

    public void showFor(final JTextComponent[] components)
    {
        this.textComponents = components;
        // currentComponent is set first because selectComponent starts by hiding the caret of the
        // current component.
        if (this.textComponents.length > 0)
            this.currentComponent = this.textComponents[0];
        selectComponent(0);
        setVisible(true);
    }
}
