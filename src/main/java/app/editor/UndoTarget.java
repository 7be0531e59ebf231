/*
 * A text component that undo and redo read state from and restore entries into.
 */
package app.editor;

public interface UndoTarget {
    void applyUndo(NamedEntry entry);

    void applyRedo(NamedEntry entry);

    String getText();

    CaretSnapshot getSelection();

    void requestFocus();
}
