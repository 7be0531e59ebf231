/*
 * Creates font-related menu entries. Size, style and face are FontAction objects that differ only
 * in an action type number, icon, label and mnemonic. Select builds an ElementPathAction and
 * synonyms builds a ThesaurusAction. Each result is wrapped in a CapsuleActions entry of a
 * descriptor-specific kind (right, plain, centered or justified), and unknown descriptors give an
 * empty Maybe.
 */
package app.editor;

import com.lorvoria.editlive.java2.editor.actionhandler.ActionManager;

import java.awt.event.KeyEvent;

import javax.swing.Action;
import javax.swing.Icon;

public final class FontActions extends MenuActionBase
{
  public FontActions(final ActionManager actionManager, PlatformInfo editorContext)
  {
    super(actionManager, editorContext);
  }

  @Override
  public Maybe<ActionEntry> create(final String descriptor)
  {
    // Two descriptor spellings reach the same size action, as with face below. Each call builds
    // and registers a new action.
    if("size".equals(descriptor) || "fontsize".equals(descriptor))
    {
      return
        Maybe.some(
          CapsuleActions.rightEntry(
            createFontAction(2, null, ResourceStrings.getString(227), KeyEvent.VK_S)));
    }
    else if("style".equals(descriptor))
    {
      return
        Maybe.some(
          CapsuleActions.plainEntry(
            createFontAction(
              0, IconLibrary.getRemoveFormattingIcon(), ResourceStrings.getString(305),
              KeyEvent.VK_T)));
    }
    else if("face".equals(descriptor) || "fontface".equals(descriptor))
    {
      return
        Maybe.some(
          CapsuleActions.centeredEntry(
            createFontAction(1, null, ResourceStrings.getString(306), KeyEvent.VK_F)));
    }
    else if("select".equals(descriptor))
    {
      // The element path action takes the editor's filter settings at construction. It is
      // registered as an editor event listener before it is returned, and it gets only the
      // editable filter.
      final ElementPathAction ela =
          new ElementPathAction(
            ResourceStrings.getString(851), _delegatingEventListener, _handler.getEditor().getFilterSettings());

      ela.putValue(Action.MNEMONIC_KEY, KeyEvent.VK_E);
      this.addEditorEventListener(ela);
      ela.addEnabledFilter(_editableEnabledFilter);
      return Maybe.some(CapsuleActions.justifiedEntry(ela));
    }
    else if("synonyms".equals(descriptor))
    {
      // The thesaurus action gets the editable filter but, unlike the element path action, is not
      // registered here as an editor event listener.
      final ThesaurusAction tsa = new ThesaurusAction(_handler, _delegatingEventListener);
      tsa.addEnabledFilter(_editableEnabledFilter);
      return Maybe.some(CapsuleActions.justifiedEntry(tsa));
    }
    else
    {
      return Maybe.empty();
    }
  }

  /**
   * This is the shared setup for the size, style and face actions, which pass actionType 2, 0 and
   * 1. It sets name and mnemonic, adds the embed and editable filters, lets the handler apply its
   * design view filter, and finally registers the action for editor events.
   */
  private FontAction createFontAction(
    final int actionType, final Icon icon, final String name, final int mnemonic)
  {
    final FontAction action =
      new FontAction(this._handler.getEditor(), actionType, _delegatingEventListener, icon);

    action.putValue(Action.MNEMONIC_KEY, mnemonic);
    action.putValue(Action.NAME, name);

    action.addEnabledFilter(noEmbedsInSelectionFilter);

    action.addEnabledFilter(_editableEnabledFilter);

    this._handler.applyDesignViewFilter(action);

    this.addEditorEventListener(action);

    return action;
  }
}
