/*
 * Provides a find-and-replace dialog over a Swing text component. Find Next, Replace and Replace
 * All all lead into search, which copies the dialog's options into the shared CaseCorrector state
 * and rereads the whole document text. It scans that text with indexOf from state.end, skipping
 * hits inside removal operations or non-content elements and, when whole-word is on, hits bordered
 * by letters or digits. A found match is selected in the editor, so replacement works on the
 * current selection. insertReplacement then moves state.end by the change in length so the
 * following search resumes past the new text.
 */
package app.editor;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.common.ElementUtils;
import com.lorvoria.editlive.common.TextEvent;
import com.lorvoria.editlive.java2.editor.DocumentModifier;
import com.lorvoria.editlive.java2.editor.Editor;
import com.lorvoria.editlive.java2.editor.EditorDocument;
import com.lorvoria.editlive.java2.editor.operation.Operation;
import com.lorvoria.editlive.java2.editor.operation.OperationManager;
import com.lorvoria.editlive.java2.editor.operation.RemoveOperation;
import com.lorvoria.editlive.plugins.ErrorReporter;
import com.lorvoria.editlive.plugins.EventBroadcaster;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Iterator;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.SwingUtilities;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.Element;
import javax.swing.text.JTextComponent;
import javax.swing.text.StyledDocument;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLDocument;

public class FindReplaceDialog extends JDialog
{
  /**
   * Search cursor shared by search and insertReplacement: start holds the latest hit and end the
   * offset where the next indexOf begins. It persists between clicks, so repeated Find Next calls
   * move onward through the text.
   */
  final CaseCorrector state = new CaseCorrector();
  private static final Log log = LogFactory.getLog(FindReplaceDialog.class);
  private final JLabel findLabel = ComponentFactory.newLabel();
  private final JLabel replaceLabel = ComponentFactory.newLabel();
  public final JTextField findField = ComponentFactory.newTextField();
  private JTextField replaceField = ComponentFactory.newTextField();
  private final JButton findNextButton = ComponentFactory.newButton();
  private final JButton replaceButton = ComponentFactory.newButton();
  private final JButton replaceAllButton = ComponentFactory.newButton();
  private final JButton cancelButton = ComponentFactory.newButton();
  private final JCheckBox matchCaseBox = ComponentFactory.newCheckBox();
  private final JCheckBox wholeWordBox = ComponentFactory.newCheckBox();
  public final JTextComponent editor;
  private Document document;
  private DocumentModifier modifier;
  private final Runner taskRunner;
  private boolean wholeWord;
  private boolean matchCase;
  /**
   * Normalized word of the previous search; while the word stays the same, search continues from
   * state.end instead of jumping back to the body start.
   */
  private String lastSearch = "";
  /**
   * Shared by the Cancel button and the dialog setup, so both close the dialog the same way.
   */
  private final ActionListener closeAction = new ActionListener()
  {
    public final void actionPerformed(ActionEvent e)
    {
      FindReplaceDialog.this.close();
    }
  };
  /**
   * When false, the next not-found result shows no message; search sets it back to true after each
   * not-found, so it silences only one message.
   */
  boolean showNotFound = true;
  private final OperationManager operationManager;
  private final EventBroadcaster broadcaster;

  /**
   * JDialog takes either a Dialog or a Frame owner, hence two constructors with the same body.
   */
  private FindReplaceDialog(EventBroadcaster broadcaster, Dialog owner, JTextComponent editor, OperationManager operationManager, DocumentModifier modifier, Runner taskRunner)
  {
    super(owner);
    this.operationManager = operationManager;
    this.broadcaster = broadcaster;
    this.editor = editor;
    this.modifier = modifier;
    this.taskRunner = taskRunner;
    initialize(owner);
  }

  private FindReplaceDialog(EventBroadcaster broadcaster, Frame owner, JTextComponent editor, OperationManager operationManager, DocumentModifier modifier, Runner taskRunner)
  {
    super(owner);
    this.operationManager = operationManager;
    this.broadcaster = broadcaster;
    this.editor = editor;
    this.modifier = modifier;
    this.taskRunner = taskRunner;
    initialize(owner);
  }

  /**
   * Uses the window holding the editor view as owner; any window that is not a Dialog is cast to
   * Frame. The dialog is made visible before it is returned.
   */
  public static FindReplaceDialog show(JTextComponent editor, EventBroadcaster broadcaster, Editor view, OperationManager operationManager, DocumentModifier modifier, Runner taskRunner)
  {
    Window w = ComponentSetup.getAncestorWindow((Component)view);
    FindReplaceDialog dialog;
    if (w instanceof Dialog) dialog = new FindReplaceDialog(broadcaster, (Dialog)w, editor, operationManager, modifier, taskRunner);
    else dialog = new FindReplaceDialog(broadcaster, (Frame)w, editor, operationManager, modifier, taskRunner);
    dialog.setVisible(true);
    return dialog;
  }

  private void initialize(Component parent)
  {
    // Loads document before any search can run.
    refreshDocument();
    ComponentFactory.setupDialog(this, closeAction);
    setTitle(ResourceStrings.getString(272));
    setResizable(false);
    addWindowListener(new WindowAdapter()
    {
      public final void windowClosing(WindowEvent e)
      {
        FindReplaceDialog.this.close();
      }
    });
    findLabel.setText(ResourceStrings.getString(335));
    replaceLabel.setText(ResourceStrings.getString(334));
    // Tab order runs find field, replace field, match case, whole word, Replace, Replace All, Find
    // Next, Cancel, then back to the find field.
    findField.setNextFocusableComponent(replaceField);
    replaceField.setNextFocusableComponent(matchCaseBox);
    findNextButton.setNextFocusableComponent(cancelButton);
    findNextButton.setText(ResourceStrings.getString(69));
    findNextButton.addActionListener(new ActionListener()
    {
      public final void actionPerformed(ActionEvent e)
      {
        FindReplaceDialog.this.findNext();
      }
    });
    cancelButton.setNextFocusableComponent(findField);
    cancelButton.setText(ResourceStrings.getString(29));
    cancelButton.addActionListener(closeAction);
    replaceButton.setNextFocusableComponent(replaceAllButton);
    replaceButton.setText(ResourceStrings.getString(336));
    replaceButton.addActionListener(new ActionListener()
    {
      public final void actionPerformed(ActionEvent e)
      {
        FindReplaceDialog.this.replaceSelected(e);
      }
    });
    replaceAllButton.setNextFocusableComponent(findNextButton);
    replaceAllButton.setText(ResourceStrings.getString(337));
    replaceAllButton.addActionListener(new ActionListener()
    {
      public final void actionPerformed(ActionEvent e)
      {
        FindReplaceDialog.this.replaceAll();
      }
    });
    ComponentFactory.equalizeSizes(new JComponent[]{replaceButton, replaceAllButton, findNextButton, cancelButton}, ComponentFactory.buttonSize, true);
    matchCaseBox.setNextFocusableComponent(wholeWordBox);
    matchCaseBox.setText(ResourceStrings.getString(110));
    matchCaseBox.addActionListener(new ActionListener()
    {
      public final void actionPerformed(ActionEvent e)
      {
        FindReplaceDialog.this.toggleMatchCase();
      }
    });
    wholeWordBox.setNextFocusableComponent(replaceButton);
    wholeWordBox.setText(ResourceStrings.getString(259));
    wholeWordBox.addActionListener(new ActionListener()
    {
      public final void actionPerformed(ActionEvent e)
      {
        FindReplaceDialog.this.toggleWholeWord();
      }
    });
    findField.addCaretListener(new CaretListener()
    {
      public final void caretUpdate(CaretEvent e)
      {
        FindReplaceDialog.this.updateButtons();
      }
    });
    findNextButton.setDefaultCapable(true);
    // The action buttons start disabled; the find field's caret listener enables them through
    // updateButtons once the field holds text.
    findNextButton.setEnabled(false);
    replaceButton.setEnabled(false);
    replaceAllButton.setEnabled(false);
    // Pressing Enter in the dialog triggers Find Next.
    getRootPane().setDefaultButton(findNextButton);
    final Container pane = getContentPane();
    pane.setLayout(new GridBagLayout());
    GridBagConstraints c = new GridBagConstraints();
    c.anchor = GridBagConstraints.LINE_START;
    c.insets.top = 12; c.insets.left = 20; c.insets.right = 6;
    pane.add(findLabel, c);
    // The find field takes the row's width, as the replace field does.
    c.weightx = 1;
    c.fill = GridBagConstraints.HORIZONTAL;
    LayoutHelper.addFieldRow(c, pane, findField);
    c.gridwidth = 1;
    c.weightx = 0;
    c.anchor = GridBagConstraints.LINE_START;
    c.fill = GridBagConstraints.NONE;
    c.insets.left = 20; c.insets.right = 6;
    // Second row: the label keeps its natural size, and the replace field, with REMAINDER, fills
    // the rest of the row.
    pane.add(replaceLabel, c);
    c.gridwidth = GridBagConstraints.REMAINDER;
    c.weightx = 1;
    c.anchor = GridBagConstraints.CENTER;
    c.fill = GridBagConstraints.HORIZONTAL;
    c.insets.left = 0; c.insets.right = 20;
    pane.add(replaceField, c);
    c.fill = GridBagConstraints.NONE;
    c.anchor = GridBagConstraints.LINE_START;
    c.insets.left = 20;
    // gridwidth is still REMAINDER, so each check box takes a row of its own.
    pane.add(matchCaseBox, c);
    c.insets.top = 6;
    pane.add(wholeWordBox, c);
    c.gridwidth = 1;
    c.weightx = 0;
    c.fill = GridBagConstraints.NONE;
    c.anchor = GridBagConstraints.LINE_END;
    c.insets.top = 12; c.insets.bottom = 20; c.insets.right = 0;
    // Button row, right aligned: the first three buttons share gridwidth 1, and Cancel, with
    // weightx 1, takes up the spare width.
    pane.add(replaceButton, c);
    c.insets.left = 12;
    pane.add(replaceAllButton, c);
    pane.add(findNextButton, c);
    c.gridwidth = GridBagConstraints.RELATIVE;
    c.weightx = 1;
    c.insets.right = 20;
    pane.add(cancelButton, c);
    // pack fixes the size before setLocationRelativeTo places the dialog against the parent.
    pack();
    setLocationRelativeTo(parent);
    ComponentFactory.applyOrientation(this);
    findField.setName("findText");
    replaceField.setName("replaceText");
    findNextButton.setName("findNextBtn");
    replaceButton.setName("replaceBtn");
    replaceAllButton.setName("replaceAllBtn");
    cancelButton.setName("cancelBtn");
    matchCaseBox.setName("matchCaseCheckBox");
    wholeWordBox.setName("wholeWordCheckBox");
  }

  /**
   * A fresh ErrorReporter for each click shows the not-found message.
   */
  public final void findNext()
  {
    ErrorReporter helper = new ErrorReporter();
    findNextFrom(helper);
  }

  /**
   * Selecting all of the find field lets the next keystroke overwrite it; focus returns there
   * after the search.
   */
  private void findNextFrom(ErrorReporter reporter)
  {
    findField.selectAll();
    search(reporter, true, getFindText());
    focusFindField();
  }

  /**
   * When update is false, scrolling is skipped; replaceAll relies on this while it loops. The
   * options are read at this point, so a check box change takes effect on the next search.
   */
  final void search(ErrorReporter reporter, boolean update, String word)
  {
    state.caseSensitive = matchCase;
    state.dirty = wholeWord;
    state.word = CaseCorrector.normalizeSpaces(word);
    if (!state.caseSensitive)
    {
      state.word = state.word.toLowerCase();
    }
    state.start = 0;
    // A new word puts the caret and state.end at the start of the body element for an
    // EditorDocument, or at the document start otherwise; the same word keeps the old state.end.
    if (!state.word.equals(lastSearch))
    {
      lastSearch = state.word;
      int pos;
      if (document instanceof EditorDocument)
      {
        EditorDocument doc = (EditorDocument)document;
        pos = ElementUtils.getBodyElement(doc).getStartOffset();
      }
      else
      {
        pos = document.getStartPosition().getOffset();
      }
      state.end = pos;
      editor.setCaretPosition(pos);
      editor.setSelectionStart(pos);
      editor.setSelectionEnd(pos);
    }
    // The text is reread on every call, since replacements change it between searches.
    state.setText(getDocumentText());
    boolean processing = true;
    while (processing)
    {
      state.start = state.text.indexOf(state.word, state.end);
      if (state.start != -1)
      {
        int length = state.word.length();
        int start = state.start;
        int stop = state.start + length;
        // text covered by a removal operation is skipped
        boolean tracked = true;
        // Any RemoveOperation overlapping the hit makes it unsearchable; state.end then grows by
        // the word length and the scan repeats.
        for (Iterator operationIterator = operationManager.getOperationsInRange(start, stop).iterator(); operationIterator.hasNext(); )
        {
          Operation operation = (Operation)operationIterator.next();
          if (operation instanceof RemoveOperation)
          {
            tracked = false;
            break;
          }
        }
        if (!tracked)
        {
          state.end += length;
          continue;
        }
        // In an HTMLDocument, a hit touching any character element whose tag is not CONTENT is
        // dropped, and updateEnd is called before the rescan.
        if (document instanceof HTMLDocument)
        {
          boolean isManaged = false;
          for (int offset = state.start; offset < (state.start + length) && offset < state.text.length(); offset++)
          {
            StyledDocument styledDoc = (StyledDocument)document;
            Element e = styledDoc.getCharacterElement(offset);
            HTML.Tag tag = ElementUtils.getTag(e);
            if (tag != HTML.Tag.CONTENT)
            {
              isManaged = true;
              state.updateEnd();
              break;
            }
          }
          if (isManaged) continue;
        }
        boolean match = true;
        // Whole-word test: the characters before and after must not be letters or digits, and a
        // hit reaching the end of the text needs only the first check. In "concat cat" the hit at
        // 3 follows 'n' and is rejected; the hit at 7 follows a space and ends at 10, the text
        // length, so it matches.
        if (state.dirty)
        {
          match = false;
          char before = state.charAt(state.start - 1);
          if (!Character.isLetterOrDigit(before))
          {
            if (state.start + state.word.length() >= state.text.length())
            {
              match = true;
            }
            else
            {
              char after = state.charAt(state.start + state.word.length());
              match = !Character.isLetterOrDigit(after);
            }
          }
        }
        state.updateEnd();
        if (match)
        {
          processing = false;
          int matchStart = state.start;
          // Collapsing the selection first clears the previous match before the new one is
          // selected.
          editor.select(0, 0);
          editor.select(matchStart, matchStart + length);
          scrollToOffset(matchStart, update);
        }
      }
      else
      {
        // No further hit: state.end drops to 0 so the next Find Next wraps to offset 0, lastSearch
        // is kept, and the caret goes to the end of the current selection.
        processing = false;
        state.end = 0;
        refreshDocument();
        if (showNotFound) reporter.showMessage(this, ResourceStrings.getString(64), "EditLive!");
        showNotFound = true;
        int start = editor.getSelectionEnd();
        editor.setCaretPosition(start);
        scrollToOffset(start, update);
      }
    }
  }

  /**
   * Also refreshes document from the editor. On failure the exception text is shown in a message
   * box and an empty text is returned.
   */
  private String getDocumentText()
  {
    String text = "";
    try
    {
      document = editor.getDocument();
      text = document.getText(0, document.getLength());
    }
    catch (Exception e)
    {
      JOptionPane.showMessageDialog(this, e.toString());
    }
    return text;
  }

  /**
   * Showing the dialog also keeps it above other windows and requests focus for the find field.
   */
  public void setVisible(final boolean visible)
  {
    if (visible)
    {
      setAlwaysOnTop(true);
      focusFindField();
    }
    super.setVisible(visible);
  }

  /**
   * toFront and the focus request are handed to Dispatch.runLater rather than run inline.
   */
  public final void focusFindField()
  {
    Dispatch.runLater(new ThunkAction()
    {
      public final void run()
      {
        FindReplaceDialog.this.toFront();
        findField.requestFocus();
      }
    });
  }

  /**
   * Scrolls the editor so the offset's rectangle is visible, then converts that rectangle to the
   * parent's coordinates and scrolls the parent too; a bad offset is only logged.
   */
  private void scrollToOffset(int offset, boolean update)
  {
    if (update)
    {
      try
      {
        Rectangle rect = editor.modelToView(offset);
        if (rect != null)
        {
          editor.scrollRectToVisible(rect);
          JComponent container = (JComponent)editor.getParent();
          if (container != null)
          {
            rect = SwingUtilities.convertRectangle(editor, rect, container);
            container.scrollRectToVisible(rect);
          }
        }
      }
      catch (BadLocationException e)
      {
        log.warn("Failed to scroll to show found text.", e);
      }
      editor.repaint();
    }
  }

  /**
   * Sends the whole editor text with ADD_UNDO before an edit; a null broadcaster skips this.
   */
  private void broadcastTextChange()
  {
    if (broadcaster != null) broadcaster.broadcastEvent(new TextEvent(editor, TextEvent.ADD_UNDO, editor.getText(), 0));
  }

  /**
   * Replaces only when the current selection equals the find text ignoring case, whatever the
   * match-case option, then always moves on to the next match. A null e skips the undo broadcast.
   */
  public final void replaceSelected(Object e)
  {
    final ErrorReporter reporter = new ErrorReporter();
    String selectedText = CaseCorrector.normalizeSpaces(editor.getSelectedText());
    final String find = getFindText();
    if (editor.getSelectedText() != null && selectedText.equalsIgnoreCase(find))
    {
      final String replace = getReplaceText();
      state.setText(getDocumentText());
      if (e != null) broadcastTextChange();
      insertReplacement(replace);
    }
    findNextFrom(reporter);
  }

  /**
   * Broadcasts once, then runs the whole loop through taskRunner, whose returned count is shown in
   * the final message.
   */
  public final void replaceAll()
  {
    final ErrorReporter reporter = new ErrorReporter();
    broadcastTextChange();
    final String find = getFindText();
    final String replace = getReplaceText();
    String replacementCount = Integer.toString(taskRunner.run(new Thunk<Integer>()
    {
      public final Integer get()
      {
        findField.selectAll();
        // From the top, whatever Find Next found last.
        lastSearch = "";
        search(reporter, false, find);
        int start = state.end;
        int count = 0;
        String selected = CaseCorrector.normalizeSpaces(editor.getSelectedText());
        while (editor.getSelectedText() != null && selected.equalsIgnoreCase(find))
        {
          // Suppresses the not-found message of the search that finally fails, so the loop ends
          // quietly.
          showNotFound = false;
          insertReplacement(replace);
          search(reporter, false, find);
          // Only replacements made while the document accepts updates are counted.
          if (canEdit())
          {
            count++;
          }
        }
        return count;
      }
    }).intValue());
    reporter.showMessage(FindReplaceDialog.this, ResourceStrings.getFormatted(1586, replacementCount));
    focusFindField();
  }

  private String getFindText()
  {
    return CaseCorrector.normalizeSpaces(findField.getText());
  }

  private String getReplaceText()
  {
    return CaseCorrector.normalizeSpaces(replaceField.getText());
  }

  /**
   * Editors other than EditLivePane always count as editable; for an EditLivePane, its
   * EditorDocument's canUpdate decides.
   */
  final boolean canEdit()
  {
    if (editor instanceof EditLivePane)
    {
      EditLivePane pane = (EditLivePane)editor;
      EditorDocument doc = (EditorDocument)pane.getDocument();
      boolean canUpdate = doc.canUpdate();
      if (!canUpdate)
        return false;
    }
    return true;
  }

  /**
   * The replacement passes through state.capitalize before it is inserted.
   */
  private void insertReplacement(String replace)
  {
    String find = editor.getSelectedText();
    int start = editor.getSelectionStart();
    String hyperlinkText = state.capitalize(replace);
    AttributeSet attributes = null;
    // When the selection spans exactly one character element that carries an A attribute, those
    // attributes are reused: the text is removed and reinserted through modifier, so the link
    // survives. Otherwise replaceSelection is used.
    if (editor instanceof JTextPane)
    {
      EditorDocument doc = (EditorDocument)editor.getDocument();
      Element element = doc.getCharacterElement(editor.getSelectionStart());
      if (element.getStartOffset() == editor.getSelectionStart() &&
          element.getEndOffset() == editor.getSelectionEnd())
      {
        AttributeSet attributeSet = element.getAttributes();
        if (attributeSet.getAttribute(HTML.Tag.A) != null)
        {
          attributes = attributeSet;
        }
      }
    }
    if (attributes == null)
    {
      editor.replaceSelection(hyperlinkText);
    }
    else
    {
      // a selection covering a whole link is rewritten with the link's attributes
      try
      {
        modifier.remove(start, editor.getSelectionEnd());
        modifier.insertString(start, attributes, hyperlinkText);
      }
      catch (BadLocationException e)
      {
        log.error("Unable to replace hyperlink", e);
      }
    }
    // Shifts state.end by the change in length: replacing "cat" with "tiger" gives a delta of -2,
    // so state.end grows by 2.
    int lengthDelta = find.length() - hyperlinkText.length();
    state.end -= lengthDelta;
    // With track changes on, state.end also moves past the raw length of the find field text.
    if (operationManager.isTrackChangesEnabled())
    {
      state.end += findField.getText().length();
    }
  }

  /**
   * Disposes the dialog first, then returns focus to the editor.
   */
  public final void close()
  {
    dispose();
    if (editor != null)
    {
      editor.requestFocus();
    }
  }

  /**
   * Flips the flag that search copies into state on its next run, then resets the caret.
   */
  final void toggleWholeWord()
  {
    wholeWord = !wholeWord;
    resetCaret();
  }

  final void toggleMatchCase()
  {
    matchCase = !matchCase;
    resetCaret();
  }

  private void resetCaret()
  {
    state.end = 0;
    // Both option toggles restart the search at state.end = 0, with the caret placed at offset 3,
    // or at the end of a shorter document.
    editor.setCaretPosition(Math.min(3, editor.getDocument().getLength()));
    editor.setSelectionStart(3);
    editor.setSelectionEnd(3);
  }

  /**
   * The buttons are enabled whenever the raw find field text is non-empty, spaces included.
   */
  final void updateButtons()
  {
    boolean enabled = !"".equalsIgnoreCase(findField.getText());
    findNextButton.setEnabled(enabled);
    replaceButton.setEnabled(enabled);
    replaceAllButton.setEnabled(enabled);
  }

  private void refreshDocument()
  {
    document = editor.getDocument();
  }
}
