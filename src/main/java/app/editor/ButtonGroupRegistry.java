/*
 * Keeps one ButtonGroup per name, made on first use, and puts toggle-button models into it.
 */
package app.editor;

import java.util.HashMap;
import java.util.Map;

import javax.swing.ButtonGroup;
import javax.swing.JToggleButton;

public final class ButtonGroupRegistry
{

  private final Map<String, ButtonGroup> groups;

  public ButtonGroupRegistry()
  {
    groups = new HashMap<String, ButtonGroup>();
  }

  public final void addToGroup(final JToggleButton.ToggleButtonModel model, final String groupName)
  {
    final ButtonGroup group;
    if (groupName == null)
    {
      group = null;
    }
    else
    {
      // Lookup lowercases the name, so "Size" and "size" share a group; a null name removes the
      // model from any group.
      ButtonGroup existing = groups.get(groupName.toLowerCase());
      if (existing == null)
      {
        existing = new ButtonGroup();
        groups.put(groupName.toLowerCase(), existing);
      }
      group = existing;
    }
    model.setGroup(group);
  }

}
