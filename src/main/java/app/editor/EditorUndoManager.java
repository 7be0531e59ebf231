package app.editor;

import com.lorvoria.editlive.common.TextEvent;
import com.lorvoria.editlive.java2.editor.Editor;

/**
 * Keeps undo and redo snapshots of the editor text and caret, and broadcasts whether undo and redo
 * are available after each change.
 */
public final class EditorUndoManager {

	private final UndoHistory history = new UndoHistory();
	private final EditorEventBroadcaster broadcaster;
	private final Thunk<Editor> targetProvider;
	private final Consumer_<Boolean> dirtyFlag;
	private String pendingStateTag;
	private String pendingName;
	private CaretSnapshot selection;

	public EditorUndoManager(EditorEventBroadcaster eventSource, Thunk<Editor> targetProvider, Consumer_<Boolean> dirtyFlag) {
		this.broadcaster = eventSource;
		this.targetProvider = targetProvider;
		this.dirtyFlag = dirtyFlag;
	}

	/**
	 * Recording a new state always discards the redo list, so a fresh edit ends any redo chain.
	 */
	public final void recordState(String stateName, CaretSnapshot selection) {
		NamedEntry state = new NamedEntry(stateName, selection);
		history.addUndo(state, true);
		broadcaster.broadcastSimpleEvent(TextEvent.UNDO_ADDED);
	}

	public final void undo() {
		// popUndo never returns null; an empty history yields an entry named "Cannot Undo", which
		// skips the restore.
		NamedEntry state = history.popUndo();
		if (state.getName() == null || !"Cannot Undo".equals(state.getName())) {
			UndoTarget target = targetProvider.get();
			// The current text is saved to redo before the popped state is applied, so redo can
			// return to it.
			NamedEntry currentState = new NamedEntry(target.getText(), target.getSelection());
			history.addRedo(currentState);
			target.applyUndo(state);
			target.requestFocus();
		}
		broadcastState();
	}

	public final void redo() {
		NamedEntry state = history.popRedo();
		if (state.getName() == null || !"Cannot Redo".equals(state.getName())) {
			UndoTarget target = targetProvider.get();
			// Passing false keeps the redo list intact while the pre-redo state is pushed back
			// onto undo.
			history.addUndo(new NamedEntry(target.getText(), target.getSelection()), false);
			dirtyFlag.apply(true);
			target.applyRedo(state);
			broadcastState();
		}
		broadcastState();
	}

	public final void broadcastState() {
		// Undo counts as available while a pending state exists, even with an empty undo list.
		broadcaster.broadcastEvent(new TextEvent(this, TextEvent.CAN_UNDO, String.valueOf(history.hasUndo() || pendingStateTag != null), 0));
		broadcaster.broadcastEvent(new TextEvent(this, TextEvent.CAN_REDO, String.valueOf(history.hasRedo()), 0));
	}

	public final void reset() {
		history.clearAll();
		pendingStateTag = null;
	}

	public final void setPendingState(String name, CaretSnapshot selection) {
		pendingName = name;
		this.selection = selection;
	}

	public final void syncFrom(UndoTarget target) {
		// With no pending state redo is dropped (the caret was kept before the edit, by keepCaret);
		// a pending state with another tag is flushed first.
		if (pendingStateTag == null) {
			history.clearRedo();
			// The edit under way is undoable: the tag is set before undo's availability is told.
			pendingStateTag = "";
			broadcastState();
		} else if (!pendingStateTag.equals("some string that used to be \"htmlpane\" but was probably only relevant to ELX")) {
			restoreFrom(target);
		}
		// After any sync the tag is set to this fixed marker, so a second sync neither clears redo
		// nor flushes.
		pendingStateTag = "some string that used to be \"htmlpane\" but was probably only relevant to ELX";
		dirtyFlag.apply(true);
	}

	/**
	 * Before a key's edit, the caret is taken with the text the pending state holds, so undo puts
	 * it back where the edit was made.
	 */
	public final void keepCaret(UndoTarget target) {
		if (pendingStateTag == null) {
			selection = target.getSelection();
		}
	}

	public final void restoreFrom(UndoTarget target) {
		if (pendingStateTag == null) {
			// No recorded edit since the last snapshot, but the text may have been replaced
			// without recording (setBody loads with recording off): the current text is what an
			// undo of the next change goes back to.
			setPendingState(target.getText(), target.getSelection());
		} else {
			// Clearing the tag before recordState matters: broadcastState reads it to decide undo
			// availability.
			pendingStateTag = null;
			recordState(pendingName, selection);
			broadcastState();
			// The text after the flush becomes the next pending state, so the following flush
			// records it.
			setPendingState(target.getText(), target.getSelection());
		}
	}

	public final boolean canUndo() {
		return history.hasUndo();
	}

	public final boolean canRedo() {
		return history.hasRedo();
	}
}
