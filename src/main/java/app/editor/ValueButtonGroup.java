package app.editor;

import java.util.HashMap;
import java.util.Map;

import javax.swing.AbstractButton;
import javax.swing.ButtonGroup;
import javax.swing.ButtonModel;
import javax.swing.JToggleButton;

/**
 * Toggle buttons in one ButtonGroup, each mapped to a value through its action command.
 */
public final class ValueButtonGroup<A> {
	private final ButtonGroup group = new ButtonGroup();
	private final Map<String, A> valuesByCommand = new HashMap<>();
	private int commandCounter;

	/**
	 * Adds a button with an associated value to the group, assigning a unique action command to the button if
	 * it doesn't already have one.
	 */
	public void add(JToggleButton button, A value) {
		AbstractButton btn = (AbstractButton) button;

		if (TextUtils.isNullOrEmpty(btn.getActionCommand())) {
			// hashCode plus a counter keeps generated commands unique within this group, for
			// example "ValueButtonGroup_123_0".
			String generated = "ValueButtonGroup_" + hashCode() + '_' + this.commandCounter;
			commandCounter++;
			btn.setActionCommand(generated);
		}

		String command = button.getActionCommand();
		// A duplicate command is rejected before the button joins the group, so a failed add
		// leaves no change.
		if (valuesByCommand.containsKey(command))
			throw new IllegalArgumentException("Duplicate action command in ValueButtonGroup: " + command);

		group.add(button);
		valuesByCommand.put(command, value);
	}

	/**
	 * Empty when nothing is selected or the selected command has no stored value.
	 */
	public Maybe<A> getSelectedValue() {
		return Maybe.ofNullable(group.getSelection())
				.map(ButtonModel::getActionCommand)
				.flatMap(command -> Maps.getOptional(valuesByCommand, command));
	}
}
