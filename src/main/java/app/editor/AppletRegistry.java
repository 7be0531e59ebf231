/*
 * Holds a process-wide list of NamedTaskProvider applets. Applets register and unregister under a
 * shared lock, and callers read the list through a read-only view.
 */
package app.editor;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * Keeps the list of registered applets.
 */
public final class AppletRegistry {

  private static Object lock = new Object();
  private static final Log log = LogFactory.getLog(AppletRegistry.class);

  /**
   * Duplicates are kept, and each unregister call removes one matching entry.
   */
  private static final List<NamedTaskProvider> applets = new ArrayList<NamedTaskProvider>(1);

  private AppletRegistry() {
    // Static Utility Class
  }

  public static void register(final NamedTaskProvider applet) {
    synchronized (lock) {
      if (log.isDebugEnabled()) {
        log.debug("Registering applet: " + applet.getName());
      }
      applets.add(applet);
    }
  }

  public static void unregister(final NamedTaskProvider applet) {
    synchronized (lock) {
      applets.remove(applet);
    }
  }

  /**
   * The view is backed by the live list, so it reflects later registrations and removals.
   */
  public static Collection<NamedTaskProvider> getApplets() {
    return Collections.unmodifiableCollection(applets);
  }


}
