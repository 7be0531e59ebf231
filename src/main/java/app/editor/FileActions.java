/*
 * Supplies the new, open, save and save as file actions. Each is a Thunk that builds an action
 * with a label, a shortcut on the platform modifier key, and a listener firing the matching text
 * event through fire. The Thunks are collected into a field-initialised map keyed by descriptor,
 * which create passes to vanillaFromMap.
 */
package app.editor;

import com.lorvoria.editlive.common.TextEvent;
import com.lorvoria.editlive.java2.editor.actionhandler.ActionManager;

import java.awt.event.KeyEvent;
import java.util.Arrays;
import java.util.Map;

public final class FileActions extends MenuActionBase
{
  private final Thunk<ActionBuilder> saveAsAction =
    new Thunk<ActionBuilder>()
    {
      @Override public ActionBuilder get()
      {
        // Save as shares the S key with save and adds Shift to tell them apart. Its label is
        // resource string 219 with an ellipsis appended.
        return
          ActionBuilder.ofListener(ResourceStrings.getString(219) + "...", fire(TextEvent.SAVE_AS_ACTION))
            .withMnemonic(KeyEvent.VK_A)
            .withAcceleratorCode(KeyEvent.VK_S, KeyEvent.SHIFT_MASK | _modifierKey);
      }
    };

  private final Thunk<ActionBuilder> saveAction =
    new Thunk<ActionBuilder>()
    {
      @Override public ActionBuilder get()
      {
        return
          ActionBuilder.ofIconListener(ResourceStrings.getString(218), IconLibrary.getSaveIcon(), fire(TextEvent.SAVE_ACTION))
            .withMnemonic(KeyEvent.VK_S)
            .withAcceleratorCode(KeyEvent.VK_S, _modifierKey);
      }
    };

  private final Thunk<ActionBuilder> newAction =
    new Thunk<ActionBuilder>()
    {
      @Override public ActionBuilder get()
      {
        // Only new and open carry the editable filter. Save and save as are built with no enable
        // filters here.
        return
          ActionBuilder.ofIconListener(ResourceStrings.getString(115), IconLibrary.getNewDocumentIcon(), fire(TextEvent.NEW_ACTION))
            .withMnemonic(KeyEvent.VK_N)
            .withAcceleratorCode(KeyEvent.VK_N, _modifierKey)
            .withFilters(_editableEnabledFilter);
      }
    };

  private final Thunk<ActionBuilder> openAction =
    new Thunk<ActionBuilder>()
    {
      @Override public ActionBuilder get()
      {
        return
          ActionBuilder.ofIconListener(ResourceStrings.getString(201), IconLibrary.getOpenDocumentIcon(), fire(TextEvent.OPEN_ACTION))
            .withMnemonic(KeyEvent.VK_O)
            .withAcceleratorCode(KeyEvent.VK_O, _modifierKey)
            .withFilters(_editableEnabledFilter);
      }
    };

  public FileActions(final ActionManager actionManager, PlatformInfo editorContext)
  {
    super(actionManager, editorContext);
  }

  /**
   * This initialiser must stay below the four Thunk fields. Field initialisers run in textual
   * order, and the this-qualified references compile even when placed earlier, so moving it up
   * would put null values into the map.
   */
  private final Map<String, Thunk<ActionBuilder>> actionsByName =
    Maps.toMap(
      Arrays.asList(
        Pair.of("new", this.newAction),
        Pair.of("open", this.openAction),
        Pair.of("save", this.saveAction),
        Pair.of("saveas", this.saveAsAction)));

  @Override
  public Maybe<ActionEntry> create(final String descriptor)
  {
    return vanillaFromMap(actionsByName, descriptor);
  }
}
