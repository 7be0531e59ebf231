package com.lorvoria.editlive.java2.editor;

import com.lorvoria.editlive.java2.editor.actionhandler.LorvoriaAction;

import app.editor.ActionEntry;
import app.editor.ActionLookup;
import app.editor.Effects;
import app.editor.Consumer_;
import app.editor.Functions;
import app.editor.Mapper;
import app.editor.Maybe;
import app.editor.Pair;
import app.editor.Thunk;
import app.editor.TypeCasts;
import app.editor.Unit;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.Action;
import javax.swing.KeyStroke;
import javax.swing.text.Keymap;

/**
 * Utility class to help manage keybound actions for the editor
 */
public final class AcceleratorBinder {
    /**
     * Shared listener for default binders, which never bind keys and so ignore accelerator
     * changes.
     */
    private static PropertyChangeListener noOpListener = new PropertyChangeListener() {
        public void propertyChange(PropertyChangeEvent evt) { }
    };

    private PropertyChangeListener acceleratorListener;
    public final Consumer_<ActionEntry> acceleratorBindings;

    private AcceleratorBinder(PropertyChangeListener acceleratorListener,
                              Consumer_<ActionEntry> acceleratorBindings) {
        this.acceleratorListener = acceleratorListener;
        this.acceleratorBindings = acceleratorBindings;
    }

    /**
     * Create a new keymap-backed accelerator binder
     *
     * @param keymapSource  a Thunk whose contents may change over time, or at least will need
     *                      to be evaluated over time, and which represents the keymap to operate on
     * @return              a new AcceleratorBinder
     */
    public static AcceleratorBinder forKeymap(final Thunk<Keymap> keymapSource) {
        // The keymap is fetched on every call rather than captured, so bindings go to whichever
        // keymap is current.
        final Consumer_<Pair<LorvoriaAction, KeyStroke>> addBinding =
                new Consumer_<Pair<LorvoriaAction, KeyStroke>>() {
                    @Override public final void accept(Pair<LorvoriaAction, KeyStroke> pair) {
                        keymapSource.get().addActionForKeyStroke(pair.second, pair.first);
                    }
                };

        final Thunk<Keymap> keymapThunk = keymapSource;

        final Mapper<Object, Maybe<LorvoriaAction>> actionMapper = TypeCasts.castFunction(LorvoriaAction.class);
        final Mapper<Object, Maybe<KeyStroke>> strokeMapper = TypeCasts.castFunction(KeyStroke.class);
        final Consumer_<KeyStroke> removeStroke = new Consumer_<KeyStroke>() {
            @Override public final void accept(KeyStroke keyStroke) {
                final Keymap keymap = keymapThunk.get();
                // Removes a binding only if one exists for that keystroke.
                if (keymap.getAction(keyStroke) != null)
                    keymap.removeKeyStrokeBinding(keyStroke);
            }
        };

        final PropertyChangeListener acceleratorListener = new PropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent evt) {
                if (Action.ACCELERATOR_KEY.equals(evt.getPropertyName())) {
                    Maybe<LorvoriaAction> action = actionMapper.apply(evt.getSource());
                    Maybe<KeyStroke> newKeyStroke = strokeMapper.apply(evt.getNewValue());
                    // The old stroke is removed before the new one is added, so reassigning the
                    // same key still leaves it bound. A non-KeyStroke value maps to empty and is
                    // skipped.
                    strokeMapper.apply(evt.getOldValue()).ifPresent(removeStroke);
                    action.zipPair(newKeyStroke).ifPresent(addBinding);
                }
            }
        };

        // Takes an ActionEntry, extracts its action and, if the action has an accelerator key,
        // binds that key to the action
        final Consumer_<ActionEntry> bindAccelerator = Functions.composeConsumer(Maybe.foldFunction(addBinding, Unit.INSTANCE),
                Functions.compose(new Mapper<LorvoriaAction, Maybe<Pair<LorvoriaAction, KeyStroke>>>() {
                    @Override
                    public final Maybe<Pair<LorvoriaAction, KeyStroke>> apply(LorvoriaAction input) {
                        final LorvoriaAction action = input;
                        // action is dereferenced before the null check, so the null test only ever
                        // filters on key.
                        final KeyStroke key = (KeyStroke) action.getValue(Action.ACCELERATOR_KEY);
                        return (action != null && key != null)? Maybe.some(Pair.of(action, key))
                                : Maybe.<Pair<LorvoriaAction, KeyStroke>>empty();
                    }
                }, ActionLookup.actionExtractor)
        );

        return new AcceleratorBinder(acceleratorListener, bindAccelerator);
    }

    /**
     * A binder that binds nothing and ignores changes.
     */
    public static AcceleratorBinder forDefaults() {
        return new AcceleratorBinder(noOpListener, Effects.<ActionEntry>noOp());
    }

    /**
     * Bind the accelerator of the given entry's action and listen for later changes to it
     *
     * @param entry     the ActionEntry to add an accelerator binding for
     */
    public final void bind(final ActionEntry entry) {
        // Binds the current accelerator first, then the listener keeps the keymap in step with
        // later ACCELERATOR_KEY changes. Binding the same entry twice adds the listener twice.
        acceleratorBindings.apply(entry);
        entry.getAction().addPropertyChangeListener(acceleratorListener);
    }
}
