/*
 * Handles a loaded file by resetting the editor, putting the file's content into it, and storing
 * the file's path as the save target.
 */
package app.editor;

import com.lorvoria.editlive.java2.editor.LoadedFile;

final class DocumentLoadCallback extends Callback {

  DocumentLoadCallback(FileSaveActions actions) {
    this.actions = actions;
  }

  public final void accept(Object argument) {
    LoadedFile f = (LoadedFile)argument;
    actions.editor.resetEditor();
    actions.editor.setHtml(f.content);
    actions.fileContext.setConfigFilePath(f.file.toString());
  }

  private FileSaveActions actions;
}
