package app.editor;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;

/**
 * A JarLoader downloads a remote jar and locates classes and resources in it.
 *
 * The download is started when the loader is constructed; the contents of the
 * jar are only read when a class or resource is asked for.
 */
public final class JarLoader {
   /** A local logger for the JarLoader. */
   @SuppressWarnings("hiding")
   private static final Log log = LogFactory.getLog(JarLoader.class);

   /**
    * Receives every package and class defined from this jar.
    */
   final PluginClassLoader.Definer                definer;
   /** The remote URL that we are loading the jar file from. */
   final URL                                      remoteUrl;
   private final String                           jarName;
   private final CachedDownload                   downloader;
   /**
    * Null until a download completes; once set it is never cleared.
    */
   File                                           localFile;
   private boolean                                showProgress = true;

   /**
    * Constructs a new JarLoader for the given URL, defining out contents
    * via the given Definer.
    *
    * @param url
    *           the remote jar to download.
    * @param definer
    *           the definer of classes and resources from the downloaded jar.
    */
   public JarLoader(final URL url, final PluginClassLoader.Definer definer) {
      this.remoteUrl = url;
      this.definer = definer;
      final String file = url.getFile();
      final int at = file.lastIndexOf('/');
      // The last path segment of the URL, used only in trace output; for "/lib/a.jar" this gives
      // "a.jar".
      jarName = at >= 0 ? file.substring(at + 1) : file;
      downloader = CachedDownload.get(url);
      // The download begins immediately, so constructing a loader has network side effects.
      downloader.startDownload();
   }

   public final void setShowProgress(final boolean show) {
      showProgress = show;
   }

   /**
    * Ensures that the Jar has been downloaded.
    *
    * @return true if the jar is available locally, false otherwise.
    */
   public final synchronized boolean ensureDownloaded() {
      // Synchronized so only one caller drives the download; once localFile is set, later calls
      // return true at once.
      if (localFile == null) {
         if (showProgress && SwingUtilities.isEventDispatchThread()) {
            // On the event thread a progress dialog is shown instead of blocking; if it is
            // dismissed the call reports false while the download continues.
            if (!downloader.isAvailable((JComponent)null)) {
               log.debug("Progress monitor dismissed, downloading in background.");
               return false;
            }
         }
         else
            downloader.waitForDownload();

         final File localFile_ = downloader.getFile();
         // A null file means the download failed, so a later call tries to obtain it again.
         if (localFile_ == null)
            return false;
         log.debug("Loading " + remoteUrl + " with plugin class loader using local file " + localFile_);
         localFile = localFile_;
      }

      return true;
   }

   /**
    * Locates the resource in the jar file. If the resource is not in the jar,
    * or the jar download fails, an empty maybe is returned.
    *
    * @param path
    *          the path to the resource to locate.
    * @return the URL of the resource inside the jar, if found.
    */
   public final Maybe<URL> findResource(final String path) {
      final JarUrlFactory f = new JarUrlFactory(this, path);
      final Thunk<Maybe<URL>> t = new ResourceLoader<URL>(path, f);
      // The loader is built first but only read after the jar is confirmed local.
      return ensureDownloaded() ? t.get() : Maybe.empty();
   }

   /**
    * Locates the class defined in the jar. If the download of the jar failed, then a
    * ClassNotFoundException is thrown. Otherwise a thunk is returned that will
    * load the class from the Jar when resolved. If the class does not exist in the jar,
    * or cannot be read or defined, the thunk resolves to an empty maybe.
    *
    * @param name
    *          the name of the class to load.
    * @return a thunk for working with that class
    * @throws ClassNotFoundException
    *           if the jar failed to load.
    */
   public final Thunk<Maybe<Class<?>>> findClass(final String name) throws ClassNotFoundException {
      final JarClassReader r = new JarClassReader(this, name);
      // Class names map to jar entry paths, for example "a.b.C" becomes "a/b/C.class".
      final Thunk<Maybe<Class<?>>> t = new ResourceLoader<Class<?>>(name.replace('.', '/') + ".class", r);
      if (ensureDownloaded())
         return t;
      throw new ClassNotFoundException(name + ", Jar not downloaded");
   }

   /**
    * Reads one entry from the local jar on demand; any missing jar, missing entry or read error
    * gives an empty result.
    */
   final class ResourceLoader<T> extends Thunk<Maybe<T>> {

      private JarLoader                   owner  = JarLoader.this;
      private final String                              path;
      private final ThrowingBiFunction<JarFile, JarEntry, T, ? extends IOException> reader;

      public ResourceLoader(final String name, final ThrowingBiFunction<JarFile, JarEntry, T, ? extends IOException> reader) {
         this.path = name;
         this.reader = reader;
      }

      private Maybe<T> loadIfPresent() {
         // The local file may have been deleted since download, so existence is checked on every
         // read.
         if (owner.localFile == null || !owner.localFile.exists())
            return Maybe.empty();

         try {
            return readFromJar();
         } catch (final Exception t) {
            log.debug("Failed to load " + path.replace('/', '.') + ", trying parent", t);
         }

         return Maybe.empty();
      }

      private Maybe<T> readFromJar() throws IOException {
         final StringBuilder sb = new StringBuilder();
         // A fresh JarFile is opened for each lookup and closed in the finally block, so no handle
         // stays open between calls.
         final JarFile jarFile = new JarFile(owner.localFile);
         try {
            sb.append("Searching [").append(owner.jarName).append("] for ").append(path.replace('/', '.'));
            final Maybe<JarEntry> entry = Maybe.ofNullable(jarFile.getJarEntry(path));
            sb.append(entry.or(" - found!", " - not found. Searching parent."));

            return entry.mapChecked(new ThrowingFunction<JarEntry, T, IOException>() {
               public T apply(final JarEntry jarEntry) throws IOException {
                  return reader.apply(jarFile, jarEntry);
               }
            });
         } finally {
            logTrace(sb, "");
            jarFile.close();
         }
      }

      private static void logTrace(final StringBuilder sb, final String text) {
         sb.append(text);
         JarLoader.log.trace(sb);
         // Clears the buffer so the same builder can be reused.
         sb.setLength(0);
      }

      @Override
      public final Maybe<T> get() {
         return loadIfPresent();
      }
   }
}
