package app.editor;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Dictionary backed by a file that saves itself upon write operations. It
 * keeps track of the modified time of the file and compares on modify. If the
 * modified time is newer than the last written time, the file is re-read.
 */
public final class FileStore extends TlxDictionary {

  private String path;
  /**
   * Stays 0 after the constructor's load, so the first write or remove reloads the file if it
   * exists.
   */
  private long lastModified = 0;

  /**
   * creates and reads in the defined dictionary file
   * 
   * @param path
   * @throws IOException
   * @throws DataException
   */
  public FileStore(final String path) throws IOException, DataException, StoreException {
    super();

    this.path = path;

    // Loads the whole file once at construction.
    final FileInputStream inStream = new FileInputStream(path);
    load(inStream); // <-- load file
    inStream.close();
  }

  public final void write(final String key) throws StoreException {
    try {
      writeEntry(key, 105, "");
    } catch (final EntryException e) {
      // Entry failures are rethrown as StoreException, so callers of write see one failure type.
      throw new StoreException(e.toString());
    }
  }

  @Override
  public final void writeEntry(String key, int type, String value) throws StoreException,
      EntryException {
    try {
      // Reloads first so that changes written by others since our last flush are not overwritten
      // by a stale copy.
      reloadIfModified();
    } catch (final Exception e) {
      throw new StoreException(e.toString());
    }

    // The in-memory change comes before saving; if saving fails, the key is removed again from
    // memory.
    super.writeEntry(key, type, value);

    try {
      flush();
    } catch (final IOException e) {
      try {
        super.remove(key);
      } catch (final RemoveException ignored) {
        // A failed rollback is ignored; the save failure is what gets thrown.
        ;// quit trying
      }
      throw new StoreException(e.toString());
    }
  }

  @Override
  public final void remove(final String key) throws StoreException, RemoveException {
    try {
    reloadIfModified();
    } catch (Exception e) {
      throw new StoreException(e.toString());
    }
    final StringBuffer buf = new StringBuffer();
    // idx and buf are captured before removal so they can be passed back to writeEntry if saving
    // fails.
    final int idx = indexOf(key, true, buf);

    super.remove(key);

    try {
      flush();
    } catch (final IOException e) {
      try {
        super.writeEntry(key, idx, buf.toString());
      } catch (EntryException ignored) {
        ;// quit trying
      }
      throw new StoreException(e.toString());
    }
  }

  /**
   * Compare for equality between this object and the passed object.
   * 
   * @param {Object} o
   * @return result {boolean} true if this object equals the argument object
   */
  @Override
  public final boolean equals(Object o) {
    FileStore casted = (FileStore) o;

    return this.path.equals(casted.path) && super.equals(o);
  }

  /**
   * Computes the hash code of the object deduced from it's file path.
   * 
   * @return result {int} hash code of the object.
   */
  @Override
  public final int hashCode() {
    // Hash by path only, consistent with equals, which also requires equal paths.
    return this.path.hashCode();
  }

  /**
   * Rewrites the whole file, then records its mtime so our own write is not taken for an outside
   * change.
   */
  private void flush() throws IOException {
    try (FileOutputStream outStream = new FileOutputStream(this.path)) {
      super.save(outStream);
    }
    this.lastModified = (new File(this.path)).lastModified();
  }

  /**
   * Returns the string representation of this object
   * 
   * @return s the string representation of this object
   */
  @Override
  public final String toString() {
    return getClass().getName() + '(' + this.path + ')';
  }

  /**
   * checks if the file needs to be reread.
   * 
   * @throws IOException
   * @throws DataException
   */
  private void reloadIfModified() throws IOException, DataException, StoreException {
    final long mtime = (new File(this.path)).lastModified();

    // Only a strictly newer mtime reloads; a change with the same mtime as our last flush goes
    // unnoticed.
    if (mtime > this.lastModified) {
      // reload the file.
      final FileInputStream inStream = new FileInputStream(this.path);
      load(inStream); // <-- load file
      // Updated only after load succeeds, so a failed load is retried on the next call.
      this.lastModified = mtime;
      inStream.close();
    }
  }
}
