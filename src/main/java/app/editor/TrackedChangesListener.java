/*
 * Handles tracked-change commands for the editor. It listens for editor events and runs accept,
 * reject, navigation, author-name and on/off commands against the TrackChangesManager. It also
 * turns the manager's operation changes into have-changes and no-changes events. It owns the
 * margin bar that becomes the scroll pane's row header, and it creates the TrackedChangeActions
 * shared by every change dialog it opens on first use. Each accept or reject is placed between two
 * ADD_UNDO broadcasts. The author name is kept in the editor registry under a key built from the
 * operating-system user name, and the user is asked for it when none is stored.
 */
package app.editor;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.common.EditorController;
import com.lorvoria.editlive.common.EventListener;
import com.lorvoria.editlive.common.TextEvent;
import com.lorvoria.editlive.java2.config.ConfigItem;
import com.lorvoria.editlive.java2.editor.RuntimePlatform;
import com.lorvoria.editlive.java2.editor.operation.Change;
import com.lorvoria.editlive.java2.editor.operation.Operation;
import com.lorvoria.editlive.java2.editor.operation.OperationEvent;
import com.lorvoria.editlive.java2.editor.operation.OperationListener;
import com.lorvoria.editlive.java2.editor.operation.TrackChangesManager;
import com.lorvoria.editlive.plugins.ErrorReporter;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;

import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.text.BadLocationException;
import javax.swing.text.html.HTMLDocument;

public final class TrackedChangesListener implements EventListener, OperationListener, TextInputPrompter,
    Cleanable {
    private final static Log log = LogFactory.getLog(TrackedChangesListener.class);
    private final TrackChangesManager trackedChanges;
    private final EditLivePane editor;
    private final EditorEventBroadcaster eventDispatcher;
    /**
     * Nothing in the class reassigns this, so each SET_USERNAME prompt goes through promptForText
     * below.
     */
    private TextInputPrompter prompter = this;
    private OperationMarginBar rowHeader;
    /**
     * Holds the License passed to the licence check before tracking starts; it stays null until
     * setNameResolver is called.
     */
    private License nameResolver;
    private TrackedChangeActions trackActions;

    /**
     * Registers this object with both the manager and the dispatcher. It also registers the margin
     * bar as a second operation listener, built with the marker configuration styled for the
     * running platform.
     */
    public TrackedChangesListener(EditorEventBroadcaster eventDispatcher,
                                  TrackChangesManager trackedChanges,
                                  EditLivePane editor,
                                  ConfigItem markerConfig) {
        this.trackedChanges = trackedChanges;
        this.trackedChanges.addOperationChangeListener(this);
        this.editor = editor;
        this.eventDispatcher = eventDispatcher;
        this.eventDispatcher.addListener(this);
        this.rowHeader = new OperationMarginBar(this.trackedChanges, StyleFactory.fromConfig(markerConfig, RuntimePlatform.platform));
        this.trackedChanges.addOperationChangeListener(rowHeader);
    }

    /**
     * Switches on the command code; codes with no case are ignored.
     */
    public void raiseEvent(TextEvent event) {
        switch(event.getActionCommand()) {
        case TextEvent.ACCEPT_ALL_CHANGES_ACTION:
            // accept all changes
            eventDispatcher.broadcastSimpleEvent(TextEvent.ADD_UNDO);
            try {
                // A failure is logged and not rethrown, so the closing undo broadcast, the repaint
                // and the focus request still run.
                trackedChanges.acceptAll((HTMLDocument)editor.getLorvoriaDocument());
            } catch (BadLocationException e) {
                log.error("Unable to accept all tracked changes", e);
            }
            // 199 again after the change, so it is an undo step of its own.
            eventDispatcher.broadcastSimpleEvent(TextEvent.ADD_UNDO);
            editor.repaint();
            editor.requestFocus();
            break;
        case TextEvent.REJECT_ALL_CHANGES_ACTION:
            // reject all changes
            eventDispatcher.broadcastSimpleEvent(TextEvent.ADD_UNDO);
            try {
                trackedChanges.rejectAll(editor.getLorvoriaDocument());
            } catch (BadLocationException e) {
                log.error("Unable to reject all tracked changes", e);
            }
            eventDispatcher.broadcastSimpleEvent(TextEvent.ADD_UNDO);
            editor.repaint();
            editor.requestFocus();
            break;
        case TextEvent.ACCEPT_CHANGE_ACTION:
        case TextEvent.REJECT_CHANGE_ACTION:
            // accept (300) or reject (301) the given or selected changes
            eventDispatcher.broadcastSimpleEvent(TextEvent.ADD_UNDO);
            // One branch serves both commands; accept is true only for the accept command.
            boolean accept = (TextEvent.ACCEPT_CHANGE_ACTION == event.getActionCommand());
            Collection operationsToOperateOn;
            // Targets come from one of three places: an Operation in the event means that
            // operation alone, an int[] means the range from element 0 to element 1, and anything
            // else means the editor's current selection.
            if (event.getExtraObject() instanceof Operation) {
                operationsToOperateOn =
                    Collections.singleton((Operation)event.getExtraObject());
            } else {
                if (event.getExtraObject() instanceof int[]) {
                    // we were invoked with an explicit range - test to see
                    // if we need to split any operations.
                    int[] explicitRange = (int[])event.getExtraObject();
                    // Example: an extra of {10, 20} acts on the operations between 10 and 20, and
                    // any operation crossing those edges is split first.
                    operationsToOperateOn =
                        getOperationsInRange(explicitRange[0], explicitRange[1]);
                } else {
                    operationsToOperateOn =
                        getOperationsInRange(editor.getSelectionStart(), editor.getSelectionEnd());
                }
            }

            if (operationsToOperateOn != null) {
                for (final Iterator operationIterator = operationsToOperateOn.iterator();
                         operationIterator.hasNext();) {
                    // Each target is cast to Change for the manager's accept and reject, and null
                    // entries are skipped.
                    final Change opToAccept = (Change)operationIterator.next();
                    if (opToAccept == null) {
                        continue;
                    }
                    // A failure on one operation is logged, and the loop goes on with the rest.
                    try {
                    if (accept) {
                        trackedChanges.accept(opToAccept, editor.getLorvoriaDocument());
                    } else {
                        trackedChanges.reject(opToAccept, editor.getLorvoriaDocument());
                    }
                    } catch (BadLocationException e2) {
                        log.error("Failed to accept operation.", e2);
                    }
                }
            }
            eventDispatcher.broadcastSimpleEvent(TextEvent.ADD_UNDO);

            editor.repaint();
            editor.requestFocus();
            break;

        case TextEvent.PREVIOUS_OPERATION_ACTION:
            // select the previous change
            selectOperation(trackedChanges.previousOperation(editor.getSelectionStart()));
            editor.requestFocus();
            break;
        case TextEvent.NEXT_OPERATION_ACTION:
            // select the next change
            selectOperation(trackedChanges.nextOperation(editor.getSelectionEnd()));
            editor.requestFocus();
            break;
        // TrackedChangeActions broadcasts this whenever it moves to a non-null operation, so
        // navigating in the dialog also moves the editor selection.
        case TextEvent.SELECT_OPERATION_ACTION:
            // select the given change
            selectOperation((Operation)event.getExtraObject());
            break;
        case TextEvent.SET_USERNAME:
            // set the author name, asking the user when none is given
            final String userName = event.getExtraString() == null ?
                prompter.promptForText(ResourceStrings.getString(1490),
                                                     ResourceStrings.getString(1489),
                                                     editor, getStoredUserName()) : event.getExtraString();
            // A cancelled prompt returns null and leaves both the author and the registry as they
            // were; the editor still repaints.
            if (userName != null) {
                trackedChanges.setAuthor(userName);
                try {
                    // A registry failure is only logged, and the author set just above still holds
                    // for this session.
                    EditorController.getRegistry().addProperty(userNameKey(), userName);
                } catch (Exception e) {
                    log.warn("Failed to store user name.", e);
                }
            }
            editor.repaint();
            editor.requestFocus();
            break;
        case TextEvent.ENABLE_TRACK_CHANGES_ACTION:
            // turn change tracking on, unless the licence does not allow it
            if (! LicenseChecks.isLicensed(nameResolver, true)) {
                // If the licence check fails, a disable event is queued and not broadcast during
                // this event. The break then skips attaching the margin bar and starting tracking.
                Dispatch.runLater(new ThunkAction() {
                    public void run() {
                    broadcastEventCode(TextEvent.DISABLE_TRACK_CHANGES_ACTION);
                    }
                });
                editor.requestFocus();
                break;
            }
            // The margin bar is attached and tracking is started before the author is settled, so
            // tracking is already on when the name prompt appears.
            rowHeader.attach(editor);
            editor.repaint();
            trackedChanges.startTracking();
            final String storedUserName = getStoredUserName();
            // A stored name that is empty counts as missing, and SET_USERNAME is broadcast to get
            // a new one.
            if (storedUserName != null && ! storedUserName.isEmpty()) {
                trackedChanges.setAuthor(storedUserName);
            } else {
                broadcastEventCode(TextEvent.SET_USERNAME);
            }
            // make sure that the view of the doc frame gets updated just in case we don't have a user name
            editor.repaint();
            editor.requestFocus();
            break;
        case TextEvent.DISABLE_TRACK_CHANGES_ACTION:
            // turn change tracking off
            refreshOperations();
            editor.requestFocus();
            break;
        case TextEvent.SHOW_TRACK_CHANGES_DIALOG:
            // show the tracked changes dialog
            if (trackActions == null) {
                // Created only on first show and registered for operation changes, so each later
                // dialog shares the same actions and their enabled states.
                trackActions = new TrackedChangeActions(eventDispatcher, trackedChanges);
                trackedChanges.addOperationChangeListener(trackActions);
            } else {
                // Opened again, the dialog starts at the first change, as it first did: the one it
                // last showed may have been accepted or rejected since.
                trackActions.setCurrentOperation(trackedChanges.nextOperation(null));
            }
            // Each show builds a new non-modal dialog.
            TrackedChangeDialog dialog = new TrackedChangeDialog(JOptionPane
                .getFrameForComponent(editor), trackActions);
            dialog.setVisible(true);
            break;
        }
    }

    /**
     * Stops tracking and repaints; both disable and cleanup use this.
     */
    private void refreshOperations() {
        trackedChanges.stopTracking();
        editor.repaint();
    }

    /**
     * Returns null when the registry read fails. The callers treat that the same as no stored
     * name: the enable check asks for one, and the prompt starts empty.
     */
    private static String getStoredUserName() {
        try {
            return EditorController.getRegistry().getProperty(userNameKey());
        } catch (Exception e) {
            log.warn("Failed to read user name from registry.", e);
            return null;
        }
    }

    private static String userNameKey() {
        // Example: the operating-system user "editor" gives the key "user.name.editor".
        return "user.name." + System.getProperty("user.name");
    }

    /**
     * With no operation found, the user sees a message and the selection stays unchanged.
     * Otherwise the selection covers the operation's whole affected range.
     */
    private void selectOperation(final Operation operation) {
        if (operation == null) {
            new ErrorReporter().showMessage(editor, ResourceStrings.getString(1507));
        } else {
            editor.setSelectionStart(operation.getStartAffectedRange());
            editor.setSelectionEnd(operation.getEndAffectedRange());
        }
    }

     /**
      * Collects the operations in the given range. When the range is not
      * empty, every operation that only partly overlaps the range, or that
      * encloses it without matching it exactly, is split at the range.
      * @param selectionStart the start of the range
      * @param selectionEnd the end of the range
      * @return the operations to act on
      */
    private Collection<Operation> getOperationsInRange(int selectionStart, int selectionEnd) {
        Collection<Operation> rawOperations =
            trackedChanges.getOperationsToRenderInRange(selectionStart, selectionEnd);
        // An empty range such as a bare caret returns the operations the manager reports, with
        // nothing split.
        if (selectionStart == selectionEnd) {
            return rawOperations;
        }

        // Results go into a HashSet, so an operation that shows up twice is acted on once and the
        // order is not kept.
        Collection<Operation> processedOps = new HashSet<Operation>();
        // Example for the range 10 to 20: 5–15, 12–25 and 5–25 are split, while 10–20 and 12–18
        // are added as they are.
        for (Operation opToEvaluate: rawOperations) {
            // Rules for processing the operations -
            // - starting inside the range and ending after it - split
            // - starting before the range and ending inside it - split
            // - enclosing the range without matching it exactly - split
            // - otherwise it can be added directly.
            if ((opToEvaluate.getStartAffectedRange() > selectionStart &&
                    opToEvaluate.getStartAffectedRange() < selectionEnd &&
                    opToEvaluate.getEndAffectedRange() > selectionEnd) ||
                    (opToEvaluate.getStartAffectedRange() < selectionStart &&
                    opToEvaluate.getEndAffectedRange() > selectionStart &&
                    opToEvaluate.getEndAffectedRange() < selectionEnd) ||
                    (opToEvaluate.getStartAffectedRange() <= selectionStart &&
                    opToEvaluate.getEndAffectedRange() >= selectionEnd &&
                    !(opToEvaluate.getStartAffectedRange() == selectionStart &&
                    opToEvaluate.getEndAffectedRange() == selectionEnd))) {
                // Only the piece that adjustForRange returns goes into the result, in place of the
                // original operation.
                Operation splitOp =  trackedChanges.adjustForRange((Change)opToEvaluate,
                        editor.getLorvoriaDocument(), selectionStart, selectionEnd);
                processedOps.add(splitOp);
            } else {
                processedOps.add(opToEvaluate);
            }
        }
        return processedOps;
    }

    public String promptForText(String userName, String title, JComponent parent, String minValue) {
        // There is no icon and no fixed choice list, so the user types free text. The first
        // argument is the message and minValue is the initial text, and cancelling returns null.
        return (String) JOptionPane.showInputDialog(JOptionPane.getFrameForComponent(parent), userName, title, JOptionPane.QUESTION_MESSAGE, null, null, minValue);
    }

    public void setRowHeader(JScrollPane pane) {

        // The margin bar sits beside the rows of the scroll pane.
        pane.setRowHeaderView(rowHeader);
    }

    /**
     * Runs on each manager change and broadcasts one of two update events depending on whether any
     * operations remain.
     */
    public void operationChangeEvent(OperationEvent event) {
        // announce whether there are tracked changes to act on
        if (trackedChanges.getOperationCount() > 0) {
            broadcastEventCode(TextEvent.HAVE_CHANGES_UPDATE);
        } else {
            broadcastEventCode(TextEvent.NO_CHANGES_UPDATE);
        }

    }

    private void broadcastEventCode(int eventCode) {
        eventDispatcher.broadcastSimpleEvent(eventCode);
    }

    public void setNameResolver(License nameResolver) {
        // Until this is called, the licence check in the enable command receives null.
        this.nameResolver = nameResolver;
    }

    /**
     * Stops tracking and detaches the margin bar from the editor.
     */
    public void cleanup() {
        refreshOperations();
        rowHeader.detach();

    }
}
