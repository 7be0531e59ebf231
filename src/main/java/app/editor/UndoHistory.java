package app.editor;

import java.util.ArrayList;
import java.util.List;

public final class UndoHistory {

	/**
	 * Each list holds at most 50 entries; the oldest is dropped when a 51st is added.
	 */
	private static final int MAX_DEPTH = 50;
	
	private final List<NamedEntry> undoEntries;
	private final List<NamedEntry> redoEntries;

	public UndoHistory() {
		// Capacity is one over the limit because an add briefly exceeds it before trimming.
		undoEntries = new ArrayList<NamedEntry>(MAX_DEPTH + 1);
		redoEntries = new ArrayList<NamedEntry>(MAX_DEPTH + 1);
	}

	/**
	 * Add an entry to the undo list.  If the "clear redo" flag is true, then
	 * also clear the redo entries.
	 */
	public final void addUndo(NamedEntry entry, boolean clearRedo) {
		ArgumentCheck.requireNonNull(entry);
		undoEntries.add(entry);
		// Trimming removes index 0, the oldest entry, since entries are appended at the end.
		if (undoEntries.size() > MAX_DEPTH) {
			undoEntries.remove(0);
		}
		if (clearRedo) {
			redoEntries.clear();
		}
	}

	/**
	 * Put an entry in the redo list.  Will trim the list if it gets larger
	 * than the maximum size.
	 */
	public final void addRedo(NamedEntry entry) {
		ArgumentCheck.requireNonNull(entry);
		redoEntries.add(entry);
		if (redoEntries.size() > MAX_DEPTH) {
			// Too many entries; we should prune from the start of the list
			redoEntries.remove(0);
		}
	}

	/**
	 * Remove and return the latest redo entry.  If there is nothing to redo,
	 * return a special "Cannot Redo" entry.
	 */
	public final NamedEntry popRedo() {
		// Callers get a named sentinel rather than null, so they must check the name.
		if (redoEntries.isEmpty()) {
			return new NamedEntry("Cannot Redo", null);
		}
		// The last element is the newest, giving stack (LIFO) order.
		return redoEntries.remove(redoEntries.size() - 1);
	}

	/**
	 * Remove and return the latest undo entry.  If there is nothing to undo,
	 * returns a special "Cannot Undo" entry.
	 * @return A named entry with text and caret position information.
	 */

	public final NamedEntry popUndo() {
		if (undoEntries.isEmpty()) {
			return new NamedEntry("Cannot Undo", null);
		}
		return undoEntries.remove(undoEntries.size() - 1);
	}

	/**
	 * Returns true if there is an undo available.
	 */
	public final boolean hasUndo() {
		return !undoEntries.isEmpty();
	}

	/**
	 * Returns true if a redo is available.
	 */
	public final boolean hasRedo() {
		return !redoEntries.isEmpty();
	}

	/**
	 * Clear out the redo entries list.
	 */
	public final void clearRedo() {
		redoEntries.clear();
	}

	/**
	 * Empty out the undo and redo entries lists.
	 */
	public final void clearAll() {
		undoEntries.clear();
		redoEntries.clear();
	}
}
