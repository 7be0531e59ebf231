/*
 * Builds menu actions for two descriptors: an about entry whose label is resource string 274
 * formatted with the application name plus an ellipsis, and a debug toggle built on the editor's
 * event broadcaster. Any other descriptor yields an empty Maybe.
 */
package app.editor;

import com.lorvoria.editlive.common.EditorController;
import com.lorvoria.editlive.common.TextEvent;
import com.lorvoria.editlive.java2.editor.actionhandler.ActionManager;
import com.lorvoria.editlive.java2.editor.actionhandler.LorvoriaAction;
import com.lorvoria.editlive.java2.editor.actionhandler.TextEventActions;

public final class AboutActions extends MenuActionBase
{
  public AboutActions(final ActionManager actionManager, PlatformInfo editorContext)
  {
    super(actionManager, editorContext);
  }

  @Override
  public Maybe<ActionEntry> create(final String descriptor)
  {
    // The literal is on the left of equals, so a null descriptor falls through to the empty result
    // instead of throwing.
    if("eljaboutelj".equals(descriptor))
    {
      final String aboutEljString =
        ResourceStrings.getFormatted(274, EditorController.getAppName()) + "...";

      final LorvoriaAction action = new LorvoriaAction(aboutEljString, IconLibrary.getSmallLogoIcon());

      // The about action fires its event through the main-only listener, not the delegating one.
      action.addActionListener(
        ActionListenerWrapper.wrap(
          TextEventActions.forEvent(_mainOnlyEventListener, TextEvent.ABOUT_ACTION)));

      return vanilla_(action);
    }
    else if("enabledebug".equals(descriptor))
    {
      return vanilla_(new DebugToggleAction(_handler.getEditor().eventBroadcaster));
    }
    else
    {
      return Maybe.empty();
    }
  }
}
