package app.editor;

import com.lorvoria.editlive.java2.config.ConfigBundle;

final class LangDirConfigCallback extends Callback {

  LangDirConfigCallback(LanguageDirectionAction owner) {
    this.owner = owner;
  }

  /**
   * The bundle's second value gives the language and its direction field gives the direction.
   */
  public final void accept(Object argument) {
    ConfigBundle b = (ConfigBundle)argument;
    (new LangDirApplyAction(b.second, b.direction)).apply(owner.editorContext, owner.pane, owner.editor.getSourceSupplier());
  }

  private LanguageDirectionAction owner;
}
