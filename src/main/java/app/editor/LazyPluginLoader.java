/*
 * Defers loading a plugin's classes until activate is first called, then has the plugin manager
 * load them immediately with the stored URL and bindings.
 */
package app.editor;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;

import java.net.URL;
import java.util.List;

class LazyPluginLoader {
  private static final Log log = LogFactory.getLog(LazyPluginLoader.class);

  private final PluginManager pluginManager;
  private final URL url;
  private final List<Binding> bindings;

  private boolean activated;

  public LazyPluginLoader(final PluginManager pluginManager, final URL url, final List<Binding> bindings) {
    this.pluginManager = pluginManager;
    this.url = url;
    this.bindings = bindings;
  }

  public final void activate() {
    if (!activated) {
      log.debug("Loading plugin with method 'lazy' in response to trigger activation");
      pluginManager.loadClasses(url, LoadMode.IMMEDIATE, bindings);
      // The flag is set only after loadClasses returns, so a load that throws leaves the loader
      // inactive and a later call retries.
      activated = true;
    }
  }
}
