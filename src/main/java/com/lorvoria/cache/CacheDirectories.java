package com.lorvoria.cache;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.java2.editor.RuntimePlatform;

import app.editor.PlatformInfo;
import app.editor.EditorUtils;
import app.editor.Mapper;
import app.editor.Maybe;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;

public final class CacheDirectories {
  private static final Log log = LogFactory.getLog(CacheDirectories.class);

  /**
   * Resolved once at class load; every fallback location below is built from these two values.
   */
  private static final File userHome = new File(System.getProperty("user.home"));
  private static final String tempDir = System.getProperty("java.io.tmpdir");

  private static final Maybe<File> registryDir;
  private static final Maybe<File> cacheDir;

  static {
    PlatformInfo context = RuntimePlatform.platform;

    File preSetPath = null;
    // A non-empty value for this property overrides the platform lookup, but only if a test file
    // can be written there; otherwise it is logged and ignored.
    String loc = System.getProperty("com.lorvoria.editlive.settings.dir");
    if (loc != null && !loc.isEmpty()) {
      if (log.isDebugEnabled()) {
        log.debug("Using preconfigured registry location: " + loc);
      }

      File f = new File(loc);

      if (canWriteDirectory(f)) {
        preSetPath = f;
      } else {
        log.error("Invalid location for registry specified: " + loc);
      }
    }

    // If the location has been set manually using "com.lorvoria.editlive.settings.dir"
    // we continue with this location for both cache and registry.
    Maybe<File> setupFile;

    // When set, the preconfigured directory serves as both registry and cache root, so the
    // platform search is skipped.
    if (preSetPath != null) {
      log.debug("Using preconfigured location: " + preSetPath);
      setupFile = Maybe.some(preSetPath);
    } else {
      // Otherwise work out the platform specific location
      File platformDir;

      if (EditorUtils.isWindows(context)) {

        File f;

        if (EditorUtils.isWindows6OrLater(context)) {
          String localAppData = System.getenv("LOCALAPPDATA");
          if (localAppData == null) {
            // Used when LOCALAPPDATA is unset: userHome/AppData/LocalLow.
            f = new File(new File(userHome, "AppData"), "LocalLow");
          } else {
            // Example: "C:\Users\x\AppData\Local" becomes "C:\Users\x\AppData\LocalLow".
            if (localAppData.endsWith("Local")) localAppData = localAppData + "Low";
            f = new File(localAppData);
          }
        } else {
          f = new File(new File(new File(System.getenv("USERPROFILE")), "Local Settings"), "Application Data");
        }

        log.debug("Detected local app data folder as: " + f.getAbsolutePath());

        // A null result here fails isUsableCacheDir, so the search moves on to the home-folder
        // fallback.
        platformDir = f.exists() && canWriteDirectory(f) ? new File(f, "Lorvoria") : null;

      } else if (EditorUtils.isMac(context)) {

        File f = new File(new File(System.getProperty("user.home"), "Library"), "Caches");
        platformDir = new File(f, "Lorvoria");

      } else {
        // Use the user home folder
        platformDir = new File(userHome, ".Lorvoria");
      }

      // We try and see that the environment will accept a writable directory for the cache
      if (isUsableCacheDir(platformDir, platformDir)) {
        setupFile = Maybe.some(platformDir);
      } else {
        // We can not use that directory
        log.debug("Failed to create local file in cache directory: " + platformDir);

        // Fallbacks are tried in order: home/Lorvoria, temp/LorvoriaCache, then the temp folder
        // itself. If none works, the cache stays in memory only.
        File mainDir = new File(userHome, "Lorvoria");
        if (isUsableCacheDir(platformDir, mainDir)) {
          setupFile = Maybe.some(mainDir);
        } else {
          log.debug("Failed to create local file in home directory: " + mainDir);

          mainDir = new File(tempDir, "LorvoriaCache");
          if (isUsableCacheDir(platformDir, mainDir)) {
            setupFile = Maybe.some(mainDir);
          } else {
            mainDir = new File(tempDir);
            if (isUsableCacheDir(platformDir, mainDir)) {
              setupFile = Maybe.some(mainDir);
            } else {
              log.debug("Failed to create local file in temp directory, cache will be in memory only");
              setupFile = Maybe.empty();
            }
          }
        }
      }
    }

    // The registry root is the chosen directory itself; the cache lives in its "cache" subfolder.
    registryDir = setupFile;

    // Auto-create the cache folder if it does not exist

    cacheDir = setupFile.map(new Mapper<File, File>() {
      @Override
      public File apply(File registry) {
        File f = new File(registry, "cache");
        // The mkdirs result is ignored, so the returned folder may not exist.
        f.mkdirs();
        return f;
      }
    });
  }

  private CacheDirectories() {
  }

  public static Maybe<File> getCacheDir() {
    return cacheDir;
  }

  public static Maybe<File> getRegistryDir() {
    return registryDir;
  }

  /**
   * Determines whether we can write to a file or not.
   * @param f the file to determine the writability state for.
   * @return true if we can write to the file, false otherwise.
   */
  public static boolean canWriteFile(File f) {
    boolean success = true;

    if ((f==null) || !f.exists() || !f.canRead() || !f.canWrite()) {
      success = false;
    } else {
      // Opened in append mode so the file's contents are left untouched. Only
      // FileNotFoundException counts as "not writable"; other errors still return true.
      try {
        // Try creating a FileOutputStream to the file, keeping existing contents, and close it again.
        new FileOutputStream(f, true).close();
      } catch(FileNotFoundException e) {
        success=false;
      } catch(Exception e) {
        // Keep success as true
        log.error("Unable to close FileOutputStream", e);
      }
    }
    return success;
  }

  private static boolean isUsableCacheDir(File registryDir, File cacheDir) {
    // Rejects UNC paths (starting with \\). The check is always made on the first argument, which
    // callers pass as platformDir, even for fallback candidates.
    return canWriteDirectory(cacheDir) && !(registryDir != null && registryDir.getAbsolutePath().startsWith("\\\\")); // Network location
  }

  private static boolean canWriteDirectory(File dir) {
    if (dir == null) return false;

    // Any existing file named "test" in dir is deleted by the finally block.
    final File testFile = new File(dir, "test");

    try {
      // Creates dir as a side effect, even when the write test then fails.
      dir.mkdirs();
      testFile.createNewFile();

      return canWriteFile(testFile);

    } catch(Exception e) {
      log.trace("Directory " + dir + " Cannot be written to");
      return false;
    } finally {
      testFile.delete();
    }
  }
}
