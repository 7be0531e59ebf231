/*
 * Pairs an editor caret state with input attributes, so EditLivePane can save and restore both
 * together.
 */
package app.editor;

import javax.swing.text.AttributeSet;

public final class CaretSnapshot {
    public final EditorCaret.CaretState caret;
    public final AttributeSet attributes;

    CaretSnapshot(EditorCaret.CaretState caret, AttributeSet attributes) {
        this.caret = caret;
        this.attributes = attributes;
    }
}
