/*
 * Helpers for importing a document file. importFile runs an ImportTask and returns its Boolean
 * result, and chooseAndImport picks the file through a dialog first. The task calls back here to
 * extract the fjord.elj resource into the user's home folder, to delete it afterwards, and to
 * create a temporary copy of the source.
 */
package app.editor;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.cache.CacheDirectories;

import java.awt.Component;
import java.io.File;
import java.io.IOException;

public final class ImportHelper {
  private static final Log log = LogFactory.getLog(ImportHelper.class);

  private ImportHelper() {}

  public static boolean importFile(Component parent, File toImport) {
    ImportTask importTask;
    log.debug("File to import: " + toImport);
    importTask = new ImportTask(parent, toImport);
    // execute returns an Object, and the task's compute yields a Boolean, so the value is cast and
    // unboxed.
    boolean success = (Boolean) importTask.execute();
    log.debug(success ? "Complete. Inserting content into editor" : "Failure getting document contents!");
    return success;
  }

  public static boolean chooseAndImport(Component parent) {
    File f = FileChooser.showFileDialog(parent, Messages.getString(1504), new DocumentFormatFilter(), "open");
    // A null from the dialog skips the import, and the method returns false.
    return f != null && importFile(parent, f);
  }

  static String describeFile(File file) {
    return Messages.getFormatted(1607, BackgroundTask.fileDisplayName(file));
  }

  static void deleteImportFile() {
    getFjordFile().delete();
  }

  private static File getFjordFile() {
    return new File(System.getProperty("user.home"), "fjord.elj");
  }

  static void extractFjordFile()
    throws IOException {
    File fjordFile = getFjordFile();
    // Any old copy is removed first, so the resource is copied into a fresh, empty file; an
    // IOException propagates to the caller.
    if (fjordFile.exists()) fjordFile.delete();
    fjordFile.createNewFile();
    StreamUtils.copyToFile(ImportHelper.class.getResourceAsStream("fjord.elj"), fjordFile);
  }

  static File createTempCopy(File source) {
    try {
      // The copy is placed beside the source and keeps its extension, for example report.docx
      // gives eljImport<random>.docx in the same folder.
      File temp = File.createTempFile("eljImport", "." + FileUtils.getFileExtension(source), new File(source.getParent()));
      if (CacheDirectories.canWriteFile(temp)) {
        return temp;
      }
    } catch (IOException e) {
      log.debug("Unable to create temporary file", e);
    }
    log.debug("No access to create a temporary file within the document folder, " +
      "falling back to the temp folder.  file:// hyperlinks in the document will be corrupted");
    try {
      // This fallback uses the system temp folder with a .doc extension; null is returned only
      // when both attempts fail.
      return File.createTempFile("eljImport", ".doc");
    } catch (IOException e) {
      log.error("Unable to create temporary file for Word Import", e);
      return null;
    }
  }
}
