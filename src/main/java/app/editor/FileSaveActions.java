/*
 * Turns save, save-as, open and new events into file work on one editor, with one FileSaveActions
 * instance shared by every branch of the listener. The listener dispatches on the event's action
 * command. Open and new first check fileContext's modified flag and may go through saveFile.
 * saveFile writes the editor's HTML to the path held by fileContext. When no path is set, it hands
 * off to promptAndSave, which stores the chosen path and calls saveFile again. Each handled
 * command ends by refocusing the pane and marking the event handled.
 */
package app.editor;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.common.EditorController;
import com.lorvoria.editlive.common.EventListener;
import com.lorvoria.editlive.common.TextEvent;
import com.lorvoria.editlive.java2.editor.Editor;
import com.lorvoria.editlive.java2.editor.HtmlFileOpener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;

import javax.swing.JOptionPane;

final class FileSaveActions {

  public static EventListener createListener(final Editor.EditorAccess editor, final EditorController fileContext) {
    final FileSaveActions actions = new FileSaveActions(editor, fileContext);
    final EditLivePane pane = editor.getPane();
    return new EventListener() {

      public final void raiseEvent(TextEvent event) {
        int command;
        switch (command = event.getActionCommand()) {
          case TextEvent.SAVE_ACTION:
            actions.saveFile();
            break;

          case TextEvent.SAVE_AS_ACTION:
            // The argument is the resource key for the chooser title. saveFile passes 218 instead
            // when no path exists yet.
            actions.promptAndSave(219);
            break;

          // If the save in the yes branch fails, the file opener does not run. When
          // isEditorModified() is false, no dialog is shown.
          case TextEvent.OPEN_ACTION:
            // Unsaved changes: yes saves first, no discards, cancel aborts.
            if (!fileContext.isEditorModified() || switch (JOptionPane.showConfirmDialog(actions.editor.getComponent(), ResourceStrings.getString(57), ResourceStrings.getString(218), JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE)) { case JOptionPane.YES_OPTION: 
            yield actions.saveFile();
            case JOptionPane.NO_OPTION: 
            yield true;
            // Cancel, and closing the dialog (CLOSED_OPTION), both land here and stop the open.
            default: 
            yield false;
            }
           ) HtmlFileOpener.openHtmlFile(actions.editor.getComponent(), new DocumentLoadCallback(actions));
            break;

          case TextEvent.NEW_ACTION:
            // This is the same unsaved-changes guard as the open case. When it passes, the editor
            // is reset instead of a file being opened.
            if (!fileContext.isEditorModified() || switch (JOptionPane.showConfirmDialog(actions.editor.getComponent(), ResourceStrings.getString(57), ResourceStrings.getString(218), JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE)) { case JOptionPane.YES_OPTION: 
            yield actions.saveFile();
            case JOptionPane.NO_OPTION: 
            yield true;
            default: 
            yield false;
            }
           ) editor.resetEditor();
            break;

          // Other commands return here, so the pane keeps its focus state and the event stays
          // unhandled.
          default:
            return;
        }
        // This is also reached when the guard declined or the save failed, so a cancelled open or
        // new still marks the event handled.
        pane.requestFocus();
        event.setHandled(true);
      }

    };
  }

  private FileSaveActions(Editor.EditorAccess editor, EditorController fileContext) {
    this.editor = editor;
    this.fileContext = fileContext;
  }

  /**
   * Returns true only after the whole text is written and the modified flag is cleared. The open
   * and new guards use this result to decide whether to go on.
   */
  private boolean saveFile() {
    // With no path yet, this hands off to the chooser. The chooser stores a path and then calls
    // back in, so the second call takes the write branch.
    if (fileContext.getConfigFilePath() == null) return promptAndSave(218);
    try {
      String html = fileContext.getContentAccessor().getTextAfterNotifying();
      // Uses the configured charset when there is one. Otherwise OutputStreamWriter falls back to
      // the platform default encoding.
      OutputStreamWriter fileWriter = fileContext.getEffectiveCharset() != null ? new OutputStreamWriter(new FileOutputStream(fileContext.getConfigFilePath()), fileContext.getEffectiveCharset()) : new OutputStreamWriter(new FileOutputStream(fileContext.getConfigFilePath()));
      try {
        fileWriter.write(html, 0, html.length());
      } finally {
        // close runs in finally, so the stream is released even if write throws. An IOException
        // from close is still reported by the handler below.
        fileWriter.close();
      }
      // The flag is cleared only after a successful write, so a failed save leaves the document
      // marked modified.
      fileContext.setEditorModified(false);
      return true;
    } catch (IOException e) {
      log.error("Unable to save file", e);
      JOptionPane.showMessageDialog(editor.getComponent(), e.getMessage(), ResourceStrings.getString(68), JOptionPane.ERROR_MESSAGE);
      return false;
    } catch (Exception e) {
      log.error("Unable to save file", e);
      JOptionPane.showMessageDialog(editor.getComponent(), ResourceStrings.getString(20), ResourceStrings.getString(68), JOptionPane.ERROR_MESSAGE);
      return false;
    }
  }

  /**
   * Loops until the user cancels the chooser or picks a path that is new or confirmed for
   * overwrite. Answering no to the overwrite question opens the chooser again.
   */
  private boolean promptAndSave(int dialogType) {
    do {
      File configFile = FileChooser.showFileDialog(editor.getComponent(), ResourceStrings.getString(dialogType), new WebPageExtensionValidator(), "save");
      // A null result means the chooser was dismissed, which ends the save with false.
      if (configFile == null) return false;
      String path = configFile.toString();
      // A path without any dot gets .html added, so report becomes report.html. The check covers
      // the whole path string, so a dot in a folder name also prevents the suffix.
      if (path.indexOf('.') == -1) path += ".html";
      File f = new File(path);
      // Any answer except NO goes ahead, so closing the overwrite dialog also overwrites. The
      // existence check uses the path after the suffix is added.
      if (!f.exists() || JOptionPane.showConfirmDialog(editor.getComponent(), ResourceStrings.getFormatted(243, f.getName()), ResourceStrings.getString(218), JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE) != JOptionPane.NO_OPTION) {
        // The path is stored before writing, so it stays set even when the write then fails.
        fileContext.setConfigFilePath(path);
        return saveFile();
      }
    } while (true);
  }

  private static final Log log = LogFactory.getLog(FileSaveActions.class);
  /**
   * This field and the next are package-visible so DocumentLoadCallback can reset the editor and
   * record the loaded path.
   */
  final Editor.EditorAccess editor;
  final EditorController fileContext;

}
