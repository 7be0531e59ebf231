/*
 * Builds checkable bold, italic and underline actions. For each style, createStyleAction sets the
 * name, icon, mnemonic and modifier-key shortcut, and flags the action to show a checkmark. It
 * then hooks the action to fire its text event and adds enable filters. Last, it registers an
 * ActionSelectionListener with the handler that is given the style's update-on and update-off
 * event constants. Unknown descriptors give an empty Maybe.
 */
package app.editor;

import com.lorvoria.editlive.common.TextEvent;
import com.lorvoria.editlive.java2.editor.actionhandler.ActionManager;
import com.lorvoria.editlive.java2.editor.actionhandler.LorvoriaAction;

import java.awt.event.KeyEvent;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.KeyStroke;

public final class FontStyleActions extends MenuActionBase
{
  public FontStyleActions(final ActionManager actionManager, PlatformInfo editorContext)
  {
    super(actionManager, editorContext);
  }

  @Override public Maybe<ActionEntry> create(final String descriptor)
  {
    if("bold".equals(descriptor))
    {
      return createStyleAction(
        282, IconLibrary.getBoldIcon(), KeyEvent.VK_B, KeyStroke.getKeyStroke(KeyEvent.VK_B,
          ActionManager.getModifierKey()), TextEvent.BOLD_ACTION, TextEvent.BOLD_UPDATE_ON,
          TextEvent.BOLD_UPDATE_OFF);
    }
    else if("italic".equals(descriptor))
    {
      return createStyleAction(
        283, IconLibrary.getItalicIcon(), KeyEvent.VK_I, KeyStroke
          .getKeyStroke(KeyEvent.VK_I, ActionManager.getModifierKey()), TextEvent.ITALIC_ACTION,
          TextEvent.ITALIC_UPDATE_ON, TextEvent.ITALIC_UPDATE_OFF);
    }
    else if("underline".equals(descriptor))
    {
      return createStyleAction(
        284, IconLibrary.getUnderlineIcon(), KeyEvent.VK_U, KeyStroke
          .getKeyStroke(KeyEvent.VK_U, ActionManager.getModifierKey()), TextEvent.UNDERLINE_ACTION,
          TextEvent.UNDERLINE_UPDATE_ON, TextEvent.UNDERLINE_UPDATE_OFF);
    }
    else
    {
      return Maybe.empty();
    }
  }

  /**
   * Despite their names, mnemonicModifier receives a key code such as VK_B, while amplitude and
   * choiceIndex receive the style's UPDATE_ON and UPDATE_OFF constants. Those two constants are
   * passed unchanged to the selection listener.
   */
  private Maybe<ActionEntry> createStyleAction(
    final int stringId,
    final Icon icon,
    final int mnemonicModifier,
    final KeyStroke keyStroke,
    final int listenerConstant,
    final int amplitude,
    final int choiceIndex)
  {
    final LorvoriaAction action = new LorvoriaAction();
    action.putValue(Action.NAME, ResourceStrings.getString(stringId));
    action.putValue(Action.SMALL_ICON, icon);
    action.putValue(Action.MNEMONIC_KEY, mnemonicModifier);
    action.putValue(Action.ACCELERATOR_KEY, keyStroke);
    action.putValue("showcheckmark", Boolean.TRUE);

    addEventFiringListener(action, listenerConstant);

    action.addEnabledFilter(_editableEnabledFilter);
    action.addEnabledFilter(noEmbedsInSelectionFilter);

    // The handler's editable filter is added only when the handler is not design-view-only. In
    // that mode the action keeps just the two filters above.
    if(!_handler.isDesignViewOnly())
    {
      action.addEnabledFilter(_handler.getEditableFilter());
    }

    // A new listener is added to the handler on every call, so requesting the same style twice
    // registers two listeners.
    final ActionSelectionListener sel = new ActionSelectionListener(action, amplitude, choiceIndex);

    _handler.addListener(sel);

    return vanilla_(action);
  }
}
