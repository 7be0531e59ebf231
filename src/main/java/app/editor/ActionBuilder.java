package app.editor;

import com.lorvoria.editlive.java2.editor.actionhandler.EnabledFilter;
import com.lorvoria.editlive.java2.editor.actionhandler.LorvoriaAction;

import java.awt.event.ActionEvent;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.KeyStroke;

/**
 * A fluent, immutable builder for Actions.  Default behavior is indicated in docstrings.
 */
public final class ActionBuilder {

    private final String name;
    private final Maybe<Icon> icons;
    /**
     * May be the fixed-size list from Arrays.asList, so it is never modified in place; withFilter
     * builds a new collection instead.
     */
    private final Collection<EnabledFilter> filters;
    private final TriState mode;
    private final Maybe<Integer> mnemonic;
    private final Maybe<KeyStroke> accelerator;
    private final Effect<ActionEvent> listener;
    private final boolean showWhenDisabled;
    private final Maybe<String> actionCommand;
    private final boolean showCheckmark;

    private static final Maybe<Icon> NO_ICON = Maybe.empty();
    private static final Collection<EnabledFilter> NO_FILTERS = Collections.emptyList();
    private static final TriState DEFAULT_MODE = TriState.AUTO;
    private static final Maybe<Integer> NO_MNEMONIC = Maybe.empty();
    private static final Maybe<KeyStroke> NO_ACCELERATOR = Maybe.empty();
    private static final Effect<ActionEvent> NO_LISTENER = Effects.noOp();
    private static final Maybe<String> NO_COMMAND = Maybe.empty();

    private ActionBuilder(final String name,
                  final Maybe<Icon> icons,
                  final Collection<EnabledFilter> filters,
                  final TriState mode,
                  final Maybe<Integer> mnemonic,
                  final Maybe<KeyStroke> accelerator,
                  final Effect<ActionEvent> listener,
                  final boolean showWhenDisabled,
                  final Maybe<String> actionCommand,
                  final boolean showCheckmark) {
        this.name = name;
        this.icons = icons;
        this.filters = filters;
        this.mode = mode;
        this.mnemonic = mnemonic;
        this.accelerator = accelerator;
        this.listener = listener;
        this.showWhenDisabled = showWhenDisabled;
        this.actionCommand = actionCommand;
        this.showCheckmark = showCheckmark;
    }

    /** Associates a mnemonic key with the action. */
    public ActionBuilder withMnemonic(final int mnemonic) {
        // Every with-method keeps the action command and checkmark set earlier, so they may be
        // called in any order.
        return new ActionBuilder(name, icons, filters, mode, Maybe.some(mnemonic), accelerator, listener, showWhenDisabled, actionCommand, showCheckmark);
    }

    /** Associates a keyboard accelerator with the action. */
    public ActionBuilder withAccelerator(final KeyStroke accelerator) {
        return new ActionBuilder(name, icons, filters, mode, mnemonic, Maybe.some(accelerator), listener, showWhenDisabled, actionCommand, showCheckmark);
    }

    /** Associates a keyboard accelerator with the action. */
    public ActionBuilder withAcceleratorCode(final int accelerator, final int modifiers) {
        // Converts a key code and modifier mask into a KeyStroke, for example KeyEvent.VK_S with
        // CTRL_DOWN_MASK.
        return withAccelerator(KeyStroke.getKeyStroke(accelerator, modifiers));
    }

    /** Gives the action a human-readable name. */
    public ActionBuilder withName(final String name) {
        return new ActionBuilder(name, icons, filters, mode, mnemonic, accelerator, listener, showWhenDisabled, actionCommand, showCheckmark);
    }

    /** Associates an {@link EnabledFilter} with the action. */
    public ActionBuilder withFilters(EnabledFilter... filters) {
        // Replaces any filters set earlier rather than adding to them; use withFilter to append
        // one.
        return new ActionBuilder(name, icons, Arrays.asList(filters), mode, mnemonic, accelerator, listener, showWhenDisabled, actionCommand, showCheckmark);
    }

    /** Associates an {@link EnabledFilter} with the action. */
    public ActionBuilder withFilterList(Collection<EnabledFilter> filters) {
        return new ActionBuilder(name, icons, filters, mode, mnemonic, accelerator, listener, showWhenDisabled, actionCommand, showCheckmark);
    }

    /** Sets the action's mode. */
    public ActionBuilder withMode(TriState mode) {
        return new ActionBuilder(name, icons, filters, mode, mnemonic, accelerator, listener, showWhenDisabled, actionCommand, showCheckmark);
    }

    /** Associates an {@code Effect<ActionEvent>} call back with the action. */
    public ActionBuilder withListener(final Effect<ActionEvent> listener) {
        return new ActionBuilder(name, icons, filters, mode, mnemonic, accelerator, listener, showWhenDisabled, actionCommand, showCheckmark);
    }

    /** Sets whether or not this action will be shown when all the filters return disabled. */
    public ActionBuilder withShowWhenDisabled() {
        // There is no way to switch this back off once set on a builder.
        return new ActionBuilder(name, icons, filters, mode, mnemonic, accelerator, listener, true, actionCommand, showCheckmark);
    }

    /** Associates an ActionCommand with the action. */
    public ActionBuilder withActionCommand(final String actionCommand) {
        return new ActionBuilder(name, icons, filters, mode, mnemonic, accelerator, listener, showWhenDisabled, Maybe.some(actionCommand), showCheckmark);
    }

    /** Associates an icon with the action. */
    public ActionBuilder withIcon(final Icon icon) {
        return new ActionBuilder(name, Maybe.some(icon), filters, mode, mnemonic, accelerator, listener, showWhenDisabled, actionCommand, showCheckmark);
    }

    /** Shows a checkmark for the action. */
    public ActionBuilder withCheckmark() {
        return new ActionBuilder(name, icons, filters, mode, mnemonic, accelerator, listener, showWhenDisabled, actionCommand, true);
    }

    /** Associates an {@link EnabledFilter} with the action. */
    public ActionBuilder withFilter(final EnabledFilter filter) {
        // Appends to the current filters, unlike withFilters and withFilterList which replace
        // them.
        return withFilterList(Lists.plus(filters, filter));
    }

    /** Builds an Action. */
    public LorvoriaAction build() {

        final LorvoriaAction action = new LorvoriaAction();

        // A listener is always attached; the no-op default makes actions from the factory methods
        // ignore clicks.
        action.addActionListener(ActionListenerWrapper.wrap(listener));

        for(EnabledFilter filter : filters) {
            action.addEnabledFilter(filter);
        }

        // Iterating a Maybe runs the body once when a value is present and not at all when empty;
        // the same applies to the loops below.
        for (Icon icon : icons) {
            action.putValue(Action.SMALL_ICON, icon);
        }

        action.putValue(Action.NAME, name);

        // When the mode's provider gives no value, "allowtext" is left unset.
        for(Boolean allow : mode.getProvider()) {
            action.putValue("allowtext", allow.booleanValue());
        }

        for(int code : mnemonic) {
            action.putValue(Action.MNEMONIC_KEY, code);
        }

        for(KeyStroke accel : accelerator) {
            action.putValue(Action.ACCELERATOR_KEY , accel);
        }

        if(showWhenDisabled) {
            action.putValue("showwhendisabled", true);
        }

        for(String command : actionCommand) {
            action.putValue(Action.ACTION_COMMAND_KEY, command);
        }

        if(showCheckmark) {
            action.putValue("showcheckmark", true);
        }

        return action;
    }

    /**
     * Returns a builder with the given name and no icon, enablement conditions,
     * mnemonic, accelerator or command, in the default mode.  This action will ignore listeners.
     */
    public static ActionBuilder named(final String name) {
        return ofIconOption(name, NO_ICON);
    }

    /**
     * Returns a builder with the given name and icon, no enablement conditions,
     * mnemonic, accelerator or command, in the default mode.  This action will ignore listeners.
     */
    public static ActionBuilder ofIcon(final String name, final Icon icon) {
        return ofIconOption(name, Maybe.some(icon));
    }

    /**
     * Returns a builder with the given name and optional icon, no enablement conditions,
     * mnemonic, accelerator or command, in the default mode.  This action will ignore listeners.
     */
    public static ActionBuilder ofIconOption(final String name, final Maybe<Icon> icon) {
        return new ActionBuilder(name, icon, NO_FILTERS, DEFAULT_MODE, NO_MNEMONIC, NO_ACCELERATOR, NO_LISTENER, false, NO_COMMAND, false);
    }

    /**
     * Returns a builder with the given name, optional icon and listener, no enablement
     * conditions, mnemonic, accelerator or command, in the default mode.
     */
    public static ActionBuilder ofIconOptionListener(final String name, final Maybe<Icon> icon, final Effect<ActionEvent> listener) {
        return new ActionBuilder(name, icon, NO_FILTERS, DEFAULT_MODE, NO_MNEMONIC, NO_ACCELERATOR, listener, false, NO_COMMAND, false);
    }

    /** Returns a builder with the given name, icon and listener, no enablement conditions, mnemonic, accelerator or command, in the default mode. */
    public static ActionBuilder ofIconListener(final String name, final Icon icon, final Effect<ActionEvent> listener) {
        return new ActionBuilder(name, Maybe.some(icon), NO_FILTERS, DEFAULT_MODE, NO_MNEMONIC, NO_ACCELERATOR, listener, false, NO_COMMAND, false);
    }

    /**
     * Returns a builder with the given name and listener, no icon, enablement conditions,
     * mnemonic, accelerator or command, in the default mode.
     */
    public static ActionBuilder ofListener(final String name, final Effect<ActionEvent> listener) {
        return new ActionBuilder(name, NO_ICON, NO_FILTERS, DEFAULT_MODE, NO_MNEMONIC, NO_ACCELERATOR, listener, false, NO_COMMAND, false);
    }

    /** Returns a builder with no name, icon, enablement conditions, mnemonic, accelerator, listener or command, in the default mode. */
    public static ActionBuilder empty() {
        // The name is the empty string, not null, so Action.NAME is always set to a string.
        return new ActionBuilder("", NO_ICON, NO_FILTERS, DEFAULT_MODE, NO_MNEMONIC, NO_ACCELERATOR, NO_LISTENER, false, NO_COMMAND, false);
    }

}
