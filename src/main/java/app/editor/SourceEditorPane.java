/*
 * Plain-text code editor pane built only through create. It keeps a BooleanPair state in an
 * ObservedValue that reports to stateStore: the first flag becomes true on any edit made after
 * loading, and loadContent sets the second flag from showSource. The loadingComplete flag and
 * stateHolder are guarded by stateLock, so edits made by a load do not count as user changes.
 * Switching the editor kit replaces the document, which is why setSyntaxHighlighting moves the
 * listeners onto the new document.
 */
package app.editor;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.common.TextEvent;
import com.lorvoria.editlive.java2.editor.EditorActionMap;
import com.lorvoria.editlive.java2.editor.KeymapInstaller;

import java.awt.Component;
import java.awt.Font;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.event.CaretListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.UndoableEditListener;
import javax.swing.text.Document;
import javax.swing.text.EditorKit;

public final class SourceEditorPane extends JEditorPane implements StateHolder {
  private static final Log log = LogFactory.getLog(SourceEditorPane.class);
  /**
   * Held by each pane. create sets undoListener, and setSyntaxHighlighting re-attaches this
   * pane's listeners to its new document.
   */
  private UndoableEditListener undoListener;
  private DocumentListener documentListener;
  /**
   * False only while loadContent runs; the constructor sets it to true before create attaches any
   * listener.
   */
  private boolean loadingComplete;
  /**
   * Starts false, so the call setSyntaxHighlighting(true) in create always installs the syntax kit
   * and the first set of listeners.
   */
  private boolean highlightingEnabled;
  private final ThunkAction pasteCallback;
  private final ChangeHandler<BooleanPair> stateStore;
  private final Object stateLock = new Object();
  /**
   * Replaced on every load by a fresh holder with the first flag false.
   */
  private ObservedValue<BooleanPair> stateHolder;
  private EditorEventBroadcaster eventHost;

  public static SourceEditorPane create(boolean editable, final KeyListener keyHandler, UndoableEditListener undoHandler,
                                  final CaretListener caretHandler, final ThunkAction pasteHandler,
                                  final ChangeHandler<BooleanPair> stateStore, EditorEventBroadcaster eventHost) {
    final SourceEditorPane pane = new SourceEditorPane(pasteHandler, stateStore);
    pane.setName("textpane");
    ComponentSetup.addContextMenu(pane);
    ComponentSetup.disableFocusTraversalKeys((Component) pane);
    pane.putClientProperty("lorvoriaCodeView", "true");
    pane.undoListener = undoHandler;
    // Must follow the assignment of undoListener, because this call attaches that listener to the
    // new document.
    pane.setSyntaxHighlighting(true);
    final Font f = pane.getFont();
    // Keeps the current style and size but switches to the logical monospaced family.
    final Font newFont = new Font("monospaced", f.getStyle(), f.getSize());
    pane.setFont(newFont);
    pane.addCaretListener(caretHandler);
    pane.addMouseListener(new MouseAdapter() {
      public final void mousePressed(MouseEvent event) {
        // on Linux, briefly show a tiny off-screen frame when the pane is clicked without focus
        if (!pane.hasFocus() && PlatformHolder.platform.os == OperatingSystem.LINUX) {
          final JFrame focusHelper = new JFrame();
          focusHelper.setSize(1, 1);
          focusHelper.setLocation(-100, -100);
          focusHelper.setVisible(true);
          focusHelper.setVisible(false);
          focusHelper.dispose();
        }
      }
    });
    pane.addKeyListener(keyHandler);
    pane.setEditable(editable);
    pane.eventHost = eventHost;
    // Binds the focus keys through an action map that raises events on eventHost.
    final EditorActionMap actions = EditorActionMap.forComponent(pane, eventHost);
    KeymapInstaller.installFocusKeys(actions, pane.getInputMap(), eventHost);
    return pane;
  }

  private void setSyntaxHighlighting(boolean enable) {
    // Returns early when the mode is unchanged, so listeners are never attached twice to the same
    // document.
    if (enable != highlightingEnabled) {
      highlightingEnabled = enable;
      Document currentDocument = getDocument();
      currentDocument.removeUndoableEditListener(undoListener);
      currentDocument.removeDocumentListener(documentListener);
      EditorKit syntaxKit = enable ? new SyntaxEditorKit() : createDefaultEditorKit();
      // JEditorPane.setEditorKit installs a new default document from the kit, so the old document
      // loses its listeners here.
      setEditorKit(syntaxKit);

      // Fetches the new document, because the reference taken above still points to the old one.
      currentDocument = getDocument();
      currentDocument.addUndoableEditListener(undoListener);
      documentListener = new DocumentListener() {
        public final void insertUpdate(DocumentEvent event) {
          synchronized (stateLock) {
            // Any insert, removal or attribute change after loading sets both flags true.
            if (loadingComplete) stateHolder.set(BooleanPair.ofTrue());
          }
        }

        public final void removeUpdate(DocumentEvent event) {
          synchronized (stateLock) {
            if (loadingComplete) stateHolder.set(BooleanPair.ofTrue());
          }
        }

        public final void changedUpdate(DocumentEvent event) {
          synchronized (stateLock) {
            if (loadingComplete) stateHolder.set(BooleanPair.ofTrue());
          }
        }
      };
      currentDocument.addDocumentListener(documentListener);
    }
  }

  private SourceEditorPane(ThunkAction pasteCallback, ChangeHandler<BooleanPair> stateStore) {
    this.pasteCallback = pasteCallback;
    this.stateStore = stateStore;
    // The state holder is created before markLoaded, so the listener has a holder to update as
    // soon as loading counts as complete.
    initStateHolder(BooleanPair.ofFalse());
    markLoaded();
  }

  private void initStateHolder(BooleanPair state) {
    this.stateHolder = ObservedValue.of(state, stateStore);
  }

  private void markLoaded() {
    synchronized (stateLock) {
      loadingComplete = true;
    }
  }

  /** A cut, from the keyboard or the Edit menu, is an undo step of its own. */
  public final void cut() {
    eventHost.broadcastSimpleEvent(TextEvent.ADD_UNDO);
    super.cut();
    eventHost.broadcastSimpleEvent(TextEvent.ADD_UNDO);
  }

  /** A paste, from the keyboard or the Edit menu, is an undo step of its own. */
  public final void paste() {
    eventHost.broadcastSimpleEvent(TextEvent.ADD_UNDO);
    // If the paste runs out of memory, pasteCallback runs instead.
    SafeExecution.runOrElse(new ThunkAction() {
      // When the paste runs out of memory, pasteCallback runs instead.
      public final void run() {
        SourceEditorPane.super.paste();
      }
    }, new ThunkAction() {
      public final void run() {
        pasteCallback.run();
      }
    });
    // Broadcast after either the paste or the callback has returned.
    eventHost.broadcastSimpleEvent(TextEvent.ADD_UNDO);
  }

  public final void loadContent(boolean showSource, String content) {
    // stateLock is taken only around the flag and holder updates, since setText waits for the UI
    // thread, whose document listeners take the same lock.
    boolean highlighting;
    try {
      synchronized (stateLock) {
        // Clears the flag so the two setText calls below do not mark the document as changed.
        loadingComplete = false;
      }
      setText("");
      // Content of 200000 characters or more turns highlighting off, for example 250000 characters
      // uses the default editor kit.
      highlighting = content.length() < 200000;
      if (!highlighting) log.debug("Large document - turning off syntax highlighting for performance.");
      // Runs after the text is cleared and before the new text is set, so the large text goes
      // straight into the chosen kit's document.
      setSyntaxHighlighting(highlighting);
      setText(content);
      synchronized (stateLock) {
        // Starts the reloaded state as unchanged, with the second flag taken from showSource.
        initStateHolder(BooleanPair.of(false, showSource));
      }
    } finally {
      // In finally, so loading counts as complete again even if setText or the kit switch throws.
      markLoaded();
    }
  }

  public final void setText(final String text) {
    // Waits until the thunk has finished, and holds the component tree lock while the text is
    // replaced.
    Dispatch.awaitValue((Thunk) new ThunkAction() {
      public final void run() {
        synchronized(getTreeLock()) {
          SourceEditorPane.super.setText(text);
        }
      }
    });
  }

  public final void setState(BooleanPair sourceState) {
    synchronized (stateLock) {
      // Replaces the whole pair through the holder, which reports the change to stateStore.
      stateHolder.set(sourceState);
    }
  }

  public final BooleanPair getState() {
    synchronized (stateLock) {
      return stateHolder.get();
    }
  }
}
