/*
 * Lets the user pick a local file, then passes it through each preprocessor in list order. Each
 * preprocessor receives the file kept from the one before it.
 */
package app.editor;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.plugins.PreProcessor;

import java.io.File;
import java.util.List;

public class LocalImageLoader {

  private static final Log log = LogFactory.getLog(LocalImageLoader.class);
  private final EditLivePane editor;

  public LocalImageLoader(EditLivePane editor) {
    this.editor = editor;
  }

  public final File loadProcessedFile(String title, List<PreProcessor> processors) {
    File imageFile = FileChooser.showFileDialog(editor, title, new NameValidator(), "insert");

    if(imageFile != null) {
      for(PreProcessor newFile : processors) {
        log.debug("PreProcessing local image with class " + newFile.getClass().getName());
        File returned = newFile.processLocalImage(imageFile);
        // A result replaces the current file only if it is non-null and an existing regular file;
        // otherwise the current file is kept and passed to the next preprocessor.
        if(returned != null && returned.exists() && returned.isFile()) {
          imageFile = returned;
        }
      }
    }
    return imageFile;
  }
}
