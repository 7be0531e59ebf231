package app.editor;

import java.util.HashMap;
import java.util.Map;

import javax.swing.ButtonGroup;
import javax.swing.JToggleButton;

/**
 * The radio buttons of the HTML being read, grouped by their name, so that only one button of a
 * name is selected at a time.
 */
public final class RadioGroup {

  private final Map<String, ButtonGroup> groups = new HashMap<String, ButtonGroup>();

  /**
   * Buttons with the same name share one ButtonGroup, created on first use. A null name is a key
   * like any other.
   */
  public void add(JToggleButton.ToggleButtonModel model, String name) {
    ButtonGroup group = groups.get(name);
    if (group == null) {
      group = new ButtonGroup();
      groups.put(name, group);
    }
    model.setGroup(group);
  }
}
