/*
 * Clears language and direction with a LangDirClearAction built from the owner's modifier, pane
 * and source supplier. It is handed to consume as the alternative to the bundle callback.
 */
package app.editor;

final class LangDirFallbackTask extends ThunkAction {

  LangDirFallbackTask(LanguageDirectionAction owner) {
    this.owner = owner;
  }

  public final void run() {
    (new LangDirClearAction()).apply(owner.editorContext, owner.pane, owner.editor.getSourceSupplier());
  }

  private LanguageDirectionAction owner;
}
