/*
 * Returns two actions: insert media and media properties. Both carry the design view filter, share
 * one icon, and fire a dialog event through fire. Other descriptors give an empty Maybe.
 */
package app.editor;

import com.lorvoria.editlive.common.TextEvent;
import com.lorvoria.editlive.java2.editor.actionhandler.ActionManager;

public final class MediaActions extends MenuActionBase
{
  public MediaActions(final ActionManager actionManager, PlatformInfo editorContext)
  {
    super(actionManager, editorContext);
  }

  @Override
  public Maybe<ActionEntry> create(final String descriptor)
  {
    if("insertmedia".equals(descriptor))
    {
      return vanilla_(
        ActionBuilder.empty()
          .withName(ResourceStrings.getString(1636) + "...")
          .withFilters(_designViewFilter, _editableEnabledFilter, noEmbedsInSelectionFilter)
          .withListener(fire(TextEvent.INSERT_MEDIA_DIALOG))
          .withIcon(IconLibrary.getInsertMediaIcon()));
    }
    else if("propmedia".equals(descriptor))
    {
      // Properties swaps the editable and no-embeds filters for the in-media filter, and fires the
      // edit dialog event instead of the insert one.
      return vanilla_(
        ActionBuilder.empty()
          .withName(ResourceStrings.getString(1669) + "...")
          .withFilters(_designViewFilter, _inMediaFilter)
          .withListener(fire(TextEvent.EDIT_MEDIA_DIALOG))
          .withIcon(IconLibrary.getInsertMediaIcon()));
    }
    else
    {
      return Maybe.empty();
    }
  }
}
