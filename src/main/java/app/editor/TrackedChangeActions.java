package app.editor;

import com.lorvoria.date.DateUtils;
import com.lorvoria.editlive.common.TextEvent;
import com.lorvoria.editlive.java2.editor.operation.Operation;
import com.lorvoria.editlive.java2.editor.operation.OperationEvent;
import com.lorvoria.editlive.java2.editor.operation.OperationListener;
import com.lorvoria.editlive.java2.editor.operation.OperationManager;

import java.awt.event.ActionEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.AbstractAction;
import javax.swing.Action;

/**
 * This is the class which models the actions taken on a change.
 */
public final class TrackedChangeActions implements OperationListener {
    private final OperationManager operationManager;
    private final EditorEventBroadcaster eventSource;
    /**
     * Null means no change is selected. The getter fills this lazily from the manager.
     */
    private Operation currentOperation;
    private PropertyChangeListener changeListener;
    private boolean resolving;
    private CommandAction acceptAction;
    private CommandAction acceptAllAction;
    private CommandAction rejectAction;
    private CommandAction rejectAllAction;
    private NextChangeAction nextAction;
    private PreviousChangeAction previousAction;

    /**
     * Construct the actions model.
     *
     * @param eventHost the host that receives the events of this model.
     * @param operationManager the operation manager to use.
     */
    public TrackedChangeActions(EditorEventBroadcaster eventHost, OperationManager operationManager) {
        this.operationManager = operationManager;
        this.eventSource = eventHost;
    }

    /**
     * Picks the first operation when none is current. The resolving flag covers calls made from
     * inside setCurrentOperation, such as the listener reading labels when there is no operation.
     * Those calls get the current value instead of asking the manager again and recursing.
     */
    private Operation getCurrentOperation() {
        if (currentOperation == null && !resolving) {
            resolving = true;
            setCurrentOperation(operationManager.nextOperation(null));
            resolving = false;
        }
        return currentOperation;
    }

    /**
     * Retrieve the action for accepting changes.
     *
     * @return the action.
     */
    public Action getAcceptAction() {
        // Each action is created once on first request and then shared. Its command code matches a
        // case handled in TrackedChangesListener.raiseEvent.
        if (acceptAction == null) {
            acceptAction = new CommandAction(ResourceStrings.getString(1516), TextEvent.ACCEPT_CHANGE_ACTION);
        }
        return acceptAction;
    }

    /**
     * Retrieve the action for accepting all changes.
     *
     * @return the action.
     */
    public Action getAcceptAllAction() {
        if (acceptAllAction == null) {
            acceptAllAction = new CommandAction(ResourceStrings.getString(1518), TextEvent.ACCEPT_ALL_CHANGES_ACTION);
        }
        return acceptAllAction;
    }

    /**
     * Retrieve the action for rejecting changes.
     *
     * @return the action.
     */
    public Action getRejectAction() {
        if (rejectAction == null) {
            rejectAction = new CommandAction(ResourceStrings.getString(1517), TextEvent.REJECT_CHANGE_ACTION);
        }
        return rejectAction;
    }

    /**
     * Retrieve the action for rejecting all changes.
     *
     * @return the action.
     */
    public Action getRejectAllAction() {
        if (rejectAllAction == null) {
            rejectAllAction = new CommandAction(ResourceStrings.getString(1519), TextEvent.REJECT_ALL_CHANGES_ACTION);
        }
        return rejectAllAction;
    }

    /**
     * Retrieve the action for selecting the next change.
     *
     * @return the action.
     */
    public Action getNextAction() {
        if (nextAction == null) {
            nextAction = new NextChangeAction(ResourceStrings.getString(1042));
        }
        return nextAction;
    }

    /**
     * Retrieve the action for selecting the previous change.
     *
     * @return the prev action.
     */
    public Action getPreviousAction() {
        if (previousAction == null) {
            previousAction =
                new PreviousChangeAction(ResourceStrings.getString(1520));
        }
        return previousAction;
    }

    /**
     * Retrieve a description of the operation.
     *
     * @return a friendly description of the operation.
     */
    public String getOperationDescription() {
        if (getCurrentOperation() == null) {
            return "";
        }
        return getCurrentOperation().getDescription();
    }

    /**
     * Retrieve the author of the operation.
     *
     * @return the author of the operation.
     */
    public String getOperationAuthor() {
        if (getCurrentOperation() == null) {
            return "";
        }
        return getCurrentOperation().getAuthor();
    }

    /**
     * Retrieve the date related to the operation.
     *
     * @return a readable date of the operation.
     */
    public String getOperationDate() {
        if (getCurrentOperation() == null) {
            return "";
        }
        return DateUtils.getReadableDate(getCurrentOperation().getDate());
    }

    /**
     * Set the current operation context for the actions.
     *
     * @param operation the new current operation.
     */
    protected void setCurrentOperation(final Operation operation) {
        // Accept and reject are enabled only while an operation is current. Next and previous
        // depend on the manager's operation count.
        boolean operationExists = operation != null;
        getAcceptAction().setEnabled(operationExists);
        getRejectAction().setEnabled(operationExists);
        getAcceptAllAction().setEnabled(operationExists);
        getRejectAllAction().setEnabled(operationExists);
        updateActionStates();

        // The old value is kept so the event carries both old and new operations.
        Operation prevOperation = currentOperation;
        currentOperation = operation;
        if (changeListener != null) {
            // The listener runs after the field is set, so its getters see the new operation.
            changeListener.propertyChange(new PropertyChangeEvent(this, "operation", prevOperation, currentOperation));
        }

        // Code 304 makes TrackedChangesListener select the operation in the editor. Nothing is
        // sent when there is no operation.
        if (currentOperation != null) {
            eventSource.broadcastEvent(EditorEvents.create(TextEvent.SELECT_OPERATION_ACTION, currentOperation));
        }
    }

    private void updateActionStates() {
        getNextAction().setEnabled(this.operationManager.getOperationCount() > 0);
        getPreviousAction().setEnabled(this.operationManager.getOperationCount() > 0);
    }

    /**
     * Set the listener for operation change events.
     *
     * @param listener the listener of change events.
     */
    public void setChangeListener(PropertyChangeListener listener) {
        this.changeListener = listener;
    }

    /**
     * Broadcast an operation event for the current operation to the editor.
     *
     * @param event the event to broadcast.
     */
    protected void broadcastOperationEvent(final int event) {
        // The lazy getter may pick the first operation here. If none exists, the event carries
        // null.
        eventSource.broadcastEvent(EditorEvents.create(event, getCurrentOperation()));
    }

    /**
     * The CommandAction broadcasts a command event for the current operation when selected
     * and then moves on to the next operation.
     */
    final class CommandAction extends AbstractAction {
        private int command;

        private CommandAction(final String key, final int command) {
            super(key);
            this.command = command;
        }

        /**
         * @see AbstractAction#actionPerformed(java.awt.event.ActionEvent)
         */
        public void actionPerformed(final ActionEvent event) {
            // The command goes out for the current operation first. The next operation is then
            // looked up from that same operation.
            broadcastOperationEvent(command);
            Operation nextOp = operationManager.nextOperation(currentOperation);
            setCurrentOperation(nextOp);
        }
    }

    /**
     * The NextChangeAction selects the next change if available.
     */
    final class NextChangeAction extends AbstractAction {
        private NextChangeAction(final String key) {
            super(key);
        }

        /**
         * @see AbstractAction#actionPerformed(java.awt.event.ActionEvent)
         */
        public void actionPerformed(final ActionEvent event) {
            // Reads the field directly, so the manager receives null when nothing is current.
            setCurrentOperation(operationManager.nextOperation(currentOperation));
        }
    }

    /**
     * The PreviousChangeAction selects the previous change if available.
     */
    final class PreviousChangeAction extends AbstractAction {
        private PreviousChangeAction(final String key) {
            super(key);
        }

        /**
         * @see AbstractAction#actionPerformed(java.awt.event.ActionEvent)
         */
        public void actionPerformed(final ActionEvent event) {
            setCurrentOperation(operationManager.previousOperation(currentOperation));
        }
    }

    /**
     * @see OperationListener#operationChangeEvent(OperationEvent)
     */
    public void operationChangeEvent(final OperationEvent event) {
        // Only the next and previous states follow operation changes; the current operation is
        // left as it is.
        updateActionStates();
    }
}
