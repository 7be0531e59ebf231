/*
 * Maps eight edit-menu descriptors to action builders held in Thunks. Each Thunk sets a label, an
 * optional icon, a mnemonic, usually a shortcut on the platform modifier key, enable filters, and
 * a listener that fires one text event. The constructor gathers the Thunks into a name map, and
 * create hands that map and the descriptor to vanillaFromMap. Undo and redo are the only builders
 * that create and register a new enable filter inside get, and redo also picks its shortcut by
 * platform.
 */
package app.editor;

import com.lorvoria.editlive.common.TextEvent;
import com.lorvoria.editlive.ephoxaction.filter.GenericEnabledFilter;
import com.lorvoria.editlive.java2.editor.actionhandler.ActionManager;
import com.lorvoria.editlive.java2.editor.actionhandler.EnabledFilters;
import com.lorvoria.editlive.java2.editor.actionhandler.TextEventActions;

import java.awt.event.KeyEvent;
import java.util.Arrays;
import java.util.Map;

import javax.swing.KeyStroke;

public final class EditActions extends MenuActionBase
{
  /**
   * Find and the undo and redo actions fire through the main-only listener. Select all and the
   * clipboard actions use the delegating listener.
   */
  private final Thunk<ActionBuilder> findAction =
    new Thunk<ActionBuilder>()
    {
      @Override
      public ActionBuilder get()
      {
        return
          ActionBuilder.ofIcon(ResourceStrings.getString(70), IconLibrary.getFindIcon())
            .withMnemonic(KeyEvent.VK_F)
            .withAcceleratorCode(KeyEvent.VK_F, _modifierKey)
            .withListener(
              TextEventActions.forEvent(_mainOnlyEventListener, TextEvent.FIND_ACTION));
      }
    };

  /**
   * Select all has no icon and stays visible when disabled. Its mnemonic is L while its shortcut
   * is the modifier key plus A.
   */
  private final Thunk<ActionBuilder> selectAllAction =
    new Thunk<ActionBuilder>()
    {
      @Override
      public ActionBuilder get()
      {
        return
          ActionBuilder.named(ResourceStrings.getString(223))
            .withMnemonic(KeyEvent.VK_L)
            .withAcceleratorCode(KeyEvent.VK_A, _modifierKey)
            .withListener(TextEventActions.forEvent(_delegatingEventListener, TextEvent.SELECT_ALL_ACTION))
            .withShowWhenDisabled();
      }
    };

  /**
   * Paste special has no shortcut, and it carries the design view filter on top of the two filters
   * that plain paste uses.
   */
  private final Thunk<ActionBuilder> pasteSpecialAction =
    new Thunk<ActionBuilder>()
    {
      @Override
      public ActionBuilder get()
      {
        return
          ActionBuilder.named(ResourceStrings.getString(1158))
            .withMnemonic(KeyEvent.VK_S)
            .withFilters(_designViewFilter, _editableEnabledFilter, noEmbedsInSelectionFilter)
            .withListener(TextEventActions.forEvent(_delegatingEventListener, TextEvent.PASTE_SPECIAL_ACTION));
      }
    };

  private final Thunk<ActionBuilder> pasteAction =
    new Thunk<ActionBuilder>()
    {
      @Override
      public ActionBuilder get()
      {
        return
          ActionBuilder.ofIcon(ResourceStrings.getString(206), IconLibrary.getPasteIcon())
            .withMnemonic(KeyEvent.VK_P)
            .withAcceleratorCode(KeyEvent.VK_V, _modifierKey)
            .withShowWhenDisabled()
            .withFilters(_editableEnabledFilter, noEmbedsInSelectionFilter)
            .withListener(TextEventActions.forEvent(_delegatingEventListener, TextEvent.PASTE_ACTION));
      }
    };

  private final Thunk<ActionBuilder> copyAction =
    new Thunk<ActionBuilder>()
    {
      @Override
      public ActionBuilder get()
      {
        return
          ActionBuilder.ofIcon(ResourceStrings.getString(48), IconLibrary.getCopyIcon())
            .withMnemonic(KeyEvent.VK_C)
            .withAcceleratorCode(KeyEvent.VK_C, _modifierKey)
            .withShowWhenDisabled()
            .withFilters(_textSelectedEnabledFilter)
            .withListener(TextEventActions.forEvent(_delegatingEventListener, TextEvent.COPY_ACTION));
      }
    };

  private final Thunk<ActionBuilder> cutAction =
    new Thunk<ActionBuilder>()
    {
      @Override
      public ActionBuilder get()
      {
        return
          ActionBuilder.ofIcon(ResourceStrings.getString(50), IconLibrary.getCutIcon())
            .withMnemonic(KeyEvent.VK_T)
            .withAcceleratorCode(KeyEvent.VK_X, _modifierKey)
            .withShowWhenDisabled()
            .withFilters(
              EnabledFilters.anyOf(
                Arrays.asList(
                  _inEmbedDivFilter,
                  EnabledFilters.allOf(_editableEnabledFilter, _textSelectedEnabledFilter, notPartialEmbedSelectionFilter)
                )))
            .withListener(TextEventActions.forEvent(_delegatingEventListener, TextEvent.CUT_ACTION));
      }
    };

  private final Thunk<ActionBuilder> redoAction =
    new Thunk<ActionBuilder>()
    {
      @Override
      public ActionBuilder get()
      {
        final KeyStroke redoKeyStroke;
        // On Mac redo is modifier+Shift+Z, with the masks OR-ed together, which leaves plain
        // modifier+Z to undo. Elsewhere redo is modifier+Y.
        if(EditorUtils.isMac(platform))
        {
          redoKeyStroke = KeyStroke.getKeyStroke(KeyEvent.VK_Z, _modifierKey | KeyEvent.SHIFT_DOWN_MASK);
        }
        else
        {
          redoKeyStroke = KeyStroke.getKeyStroke(KeyEvent.VK_Y, _modifierKey);
        }

        // The filter only sees CAN_REDO events because the next line registers it as an editor
        // event listener. A new filter is made and registered on every get call, so building redo
        // twice leaves two registered filters.
        final GenericEnabledFilter gef =
          new GenericEnabledFilter(TextEvent.CAN_REDO, "true", "false", false);
        addEditorEventListener(gef);

        return
          ActionBuilder.ofIcon(ResourceStrings.getString(211), IconLibrary.getRedoIcon())
            .withMnemonic(KeyEvent.VK_R)
            .withAccelerator(redoKeyStroke)
            .withFilters(gef)
            .withListener(TextEventActions.forEvent(_mainOnlyEventListener, TextEvent.REDO_ACTION));
      }
    };

  private final Thunk<ActionBuilder> undoAction =
    new Thunk<ActionBuilder>()
    {
      @Override
      public ActionBuilder get()
      {
        // This mirrors redo: a fresh CAN_UNDO filter is created and registered with the editor on
        // each call to get.
        final GenericEnabledFilter gef =
          new GenericEnabledFilter(TextEvent.CAN_UNDO, "true", "false", false);
        addEditorEventListener(gef);

        return
          ActionBuilder.ofIcon(ResourceStrings.getString(250), IconLibrary.getUndoIcon())
            .withMnemonic(KeyEvent.VK_U)
            .withAcceleratorCode(KeyEvent.VK_Z, _modifierKey)
            .withFilters(gef)
            .withListener(TextEventActions.forEvent(_mainOnlyEventListener, TextEvent.UNDO_ACTION));
      }
    };

  public EditActions(final ActionManager actionManager, PlatformInfo editorContext)
  {
    super(actionManager, editorContext);

    // Keys are the descriptor strings that create accepts. The Thunks referenced here are already
    // set, because field initialisers run before the constructor body.
    this.actionsByName =
      Maps.toMap(
        Arrays.asList(
          Pair.of("undo", this.undoAction),
          Pair.of("redo", this.redoAction),
          Pair.of("cut", this.cutAction),
          Pair.of("copy", this.copyAction),
          Pair.of("paste", this.pasteAction),
          Pair.of("pastespecial", this.pasteSpecialAction),
          Pair.of("selectall", this.selectAllAction),
          Pair.of("find", this.findAction)));
  }

  private final Map<String, Thunk<ActionBuilder>> actionsByName;

  @Override
  public Maybe<ActionEntry> create(final String descriptor)
  {
    // Descriptors outside the eight keys above are left to whatever vanillaFromMap returns for an
    // absent key.
    return vanillaFromMap(actionsByName, descriptor);
  }
}
