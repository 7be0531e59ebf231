/*
 * Builds a text formatting parent menu whose popup shows two rows of buttons. The handler's action
 * resolver turns each button name into an action. The parent carries the common filters and the
 * no-embeds filter, and other descriptors give an empty Maybe.
 */
package app.editor;

import com.lorvoria.editlive.java2.editor.actionhandler.ActionManager;

import java.util.List;

public final class TextFormatMenuActions extends MenuActionBase
{
  public TextFormatMenuActions(final ActionManager actionManager, PlatformInfo editorContext)
  {
    super(actionManager, editorContext);
  }

  @Override
  public Maybe<ActionEntry> create(final String descriptor)
  {
    if("textformattingmenu".equals(descriptor))
    {
      final ActionBuilder parentMenuAction =
        ActionBuilder.ofIcon(ResourceStrings.getString(1702), IconLibrary.getTextFormattingMegamenuIcon()).withFilterList(_handler.commonFilters).withFilter(noEmbedsInSelectionFilter);

      // The row contents and order set the button layout: bold, italic and underline on the first
      // row, and superscript, subscript and strike on the second.
      final List<List<String>> buttonRows =
        FixedLists.listOf(
          FixedLists.listOf("bold", "italic", "underline"),
          FixedLists.listOf("superscript", "subscript", "strike"));
      return buttonRowsPopupMenu_(parentMenuAction, Lists.mapNestedLists(_handler.actionResolver, buttonRows));
    }
    else
    {
      return Maybe.empty();
    }
  }
}
