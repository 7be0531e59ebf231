/*
 * Moves the caret one element east or west, or grows or shrinks the selection by one element,
 * through EditorCaret's depth, element lookup and biased dot calls. actionPerformed acts only when
 * the component's caret is an EditorCaret. With extend set, it pushes the dot to the next element
 * edge and keeps the mark; otherwise it collapses an existing selection or jumps to an edge of the
 * dot's element. Each path sets the caret's depth limit to its current depth before moving.
 */
package app.editor;

import java.awt.event.ActionEvent;

import javax.swing.SwingConstants;
import javax.swing.text.Caret;
import javax.swing.text.Element;
import javax.swing.text.JTextComponent;
import javax.swing.text.Position;
import javax.swing.text.TextAction;

/**
 * A TextAction that moves the caret, or extends the selection, by one element
 * to the east or west.
 *
 */
public final class CaretSelectAction extends TextAction {

    /**
     * SwingConstants.EAST moves right; every other value takes the westward branches.
     */
    private final int direction;
    /**
     * True keeps the mark and moves only the dot; false collapses the selection or moves the whole
     * caret.
     */
    private final boolean extend;

    /**
     * Constructor.
     *
     * @param name      the action name
     * @param direction the SwingConstants direction
     * @param extend    whether the selection should be extended.
     */
    public CaretSelectAction(final String name, final int direction, final boolean extend) {
        super(name);
        this.direction = direction;
        this.extend = extend;
    }

    /**
     * Moves the caret or extends the selection.
     *
     * @param e a simple event
     */
    public final void actionPerformed(final ActionEvent e) {
        if (extend) {
            final JTextComponent textComponent = getTextComponent(e);

            if (textComponent != null) {
                final Caret caret = textComponent.getCaret();
                // With any other Caret implementation the action does nothing.
                if (caret instanceof EditorCaret) {
                    final EditorCaret lorvoriaCaret = (EditorCaret) caret;
                    lorvoriaCaret.setDepthLimit(lorvoriaCaret.getDepth());
                    if (direction == SwingConstants.EAST) {
                        // With a selection, the dot jumps to the end of the element after it at
                        // the current depth.
                        if (lorvoriaCaret.getDot() != lorvoriaCaret.getMark()) {
                            final Element element = lorvoriaCaret.getElementAt(lorvoriaCaret.getDot(), Position.Bias.Forward, lorvoriaCaret.getDepth());
                            final int offset = element.getEndOffset();
                            // The bias depends on which side of the mark the new dot lands: past
                            // the mark it is Backward, otherwise Forward. For example, mark 10
                            // with an element [5,8) at dot 5 gives offset 8 with Forward bias.
                            if (offset > lorvoriaCaret.getMark()) {
                                lorvoriaCaret.extendDotWithBias(offset, Position.Bias.Backward);
                            } else {
                                lorvoriaCaret.extendDotWithBias(offset, Position.Bias.Forward);
                            }
                        } else {
                            // With no selection, the dot is re-set in place with Forward bias,
                            // which also places the mark there, and is then extended to the end of
                            // the dot's element.
                            lorvoriaCaret.setDotWithBias(lorvoriaCaret.getDot(), Position.Bias.Forward);
                            lorvoriaCaret.extendDotWithBias(lorvoriaCaret.getDotElement().getEndOffset(), Position.Bias.Backward);
                        }
                    } else {
                        //Since the selection conforms to a tree structure
                        // we've got to figure out if there's a tag in this
                        // direction that's selected whole.
                        if (lorvoriaCaret.getDot() != lorvoriaCaret.getMark()) {
                            // With a selection, the lookup uses Backward bias, so it takes the
                            // element before the dot and moves to its start; the bias rule is the
                            // same as in the eastward case.
                            final Element element = lorvoriaCaret.getElementAt(lorvoriaCaret.getDot(), Position.Bias.Backward, lorvoriaCaret.getDepth());
                            final int offset = element.getStartOffset();

                            if (offset > lorvoriaCaret.getMark()) {
                                lorvoriaCaret.extendDotWithBias(offset, Position.Bias.Backward);
                            } else {
                                lorvoriaCaret.extendDotWithBias(offset, Position.Bias.Forward);
                            }
                        } else {
                            // With no selection, the element is looked up one offset before the
                            // dot; the dot is re-set in place with Backward bias and then extended
                            // to that element's start.
                            final Element element = lorvoriaCaret.getElementAt(lorvoriaCaret.getDot() - 1, Position.Bias.Forward, lorvoriaCaret.getDepth());
                            final int offset = element.getStartOffset();
                            lorvoriaCaret.setDotWithBias(lorvoriaCaret.getDot(), Position.Bias.Backward);
                            lorvoriaCaret.extendDotWithBias(offset, Position.Bias.Forward);
                        }
                    }
                }
            }
        } else {
            //Simple case: simply put the pointer in the requested direction.
            final JTextComponent textComponent = getTextComponent(e);

            if (textComponent != null) {
                final Caret caret = textComponent.getCaret();
                if (caret instanceof EditorCaret) {
                    final EditorCaret lorvoriaCaret = (EditorCaret) caret;
                    // An existing selection is collapsed onto one of its ends rather than moved.
                    if (lorvoriaCaret.getDot() != lorvoriaCaret.getMark()) {
                        lorvoriaCaret.setDepthLimit(lorvoriaCaret.getDepth());
                        if (direction == SwingConstants.EAST) {
                            // East keeps the larger of dot and mark, with that end's bias; for
                            // example, dot 4 and mark 9 leave the caret at 9 with the mark's bias.
                            if (lorvoriaCaret.getDot() > lorvoriaCaret.getMark()) {
                                lorvoriaCaret.setDotWithBias(lorvoriaCaret.getDot(), lorvoriaCaret.getDotBias());
                            } else {
                                lorvoriaCaret.setDotWithBias(lorvoriaCaret.getMark(), lorvoriaCaret.getMarkBias());
                            }
                        } else {
                            // West keeps the smaller end, again with that end's own bias.
                            if (lorvoriaCaret.getDot() < lorvoriaCaret.getMark()) {
                                lorvoriaCaret.setDotWithBias(lorvoriaCaret.getDot(), lorvoriaCaret.getDotBias());
                            } else {
                                lorvoriaCaret.setDotWithBias(lorvoriaCaret.getMark(), lorvoriaCaret.getMarkBias());
                            }
                        }
                    } else {

                        // With no selection, the caret jumps to the end (east) or start (west) of
                        // the dot's element.
                        final Element element = lorvoriaCaret.getDotElement();
                        final int offset;
                        final Position.Bias bias;
                        if (direction == SwingConstants.EAST) {
                            offset = element.getEndOffset();
                            // Both directions flip the dot's bias: Forward becomes Backward, and
                            // anything else becomes Forward.
                            bias = lorvoriaCaret.getDotBias() == Position.Bias.Forward ? Position.Bias.Backward : Position.Bias.Forward;
                        } else {
                            offset = element.getStartOffset();
                            bias = lorvoriaCaret.getDotBias() == Position.Bias.Forward ? Position.Bias.Backward : Position.Bias.Forward;
                        }

                        lorvoriaCaret.setDepthLimit(lorvoriaCaret.getDepth());
                        lorvoriaCaret.setDotWithBias(offset, bias);
                    }
                }
            }
        }
    }
}
