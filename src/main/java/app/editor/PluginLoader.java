/*
 * Loads a plugin class by name through a given class loader and constructs it with the editor
 * bean. create wraps this work in an action. load first lets a Loadable loader finish its
 * download. Then, under one lock shared by all instances, it loads the class, finds its ELJBean
 * constructor and hands construction to Dispatch, waiting for it when urgent and otherwise running
 * it now or later. Failures are logged with the plugin's name, display name and base URL.
 */
package app.editor;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.ELJBean;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.net.URL;

public class PluginLoader {

   /**
    * Static, so only one plugin class lookup runs at a time across all PluginLoader instances.
    */
   private static final Object lock = new Object();

   static Log log = LogFactory.getLog(PluginLoader.class);

   private final ELJBean bean;
   private final Maybe<URL> baseUrl;
   private final Maybe<String> displayName;
   private final Token pluginName;
   private ClassLoader loader;
   private boolean          urgent;

   private PluginLoader(final ELJBean bean, final Maybe<URL> baseUrl, final Token pluginName, final Maybe<String> displayName , final ClassLoader loader, final boolean urgent) {
      this.bean = bean;
      this.baseUrl = baseUrl;
      this.pluginName = pluginName;
      this.displayName = displayName;
      this.loader = loader;
      this.urgent = urgent;
   }

   public static ThunkAction create(final ELJBean bean, final Maybe<URL> baseUrl, final Token pluginName, final Maybe<String> displayName, final ClassLoader loader, final boolean urgent) {
      final PluginLoader plugin = new PluginLoader(bean, baseUrl, pluginName, displayName, loader, urgent);
      return new ThunkAction() { @Override public final void run() { plugin.load(); } };
   }

   final void load() {
      if (loader instanceof Loadable) {
         Loadable l = (Loadable) loader;
         // The result is not checked: the call only waits for the download, and a failed download
         // shows up when loadClass below fails.
         l.isLoaded();
      }

      synchronized (lock) {
         // An interrupted thread skips the load altogether and reports nothing.
         if (!Thread.currentThread().isInterrupted()) {
            try {
               Class pluginClass = loader.loadClass(pluginName.toString());
               final Constructor constructor = pluginClass.getConstructor(ELJBean.class);

               ThunkAction loadTask = new ThunkAction() {
                  @Override
                  public final void run() {
                     try {
                        // Only construction runs in the dispatched task; the class and constructor
                        // lookups have already happened on the calling thread under the lock.
                        constructor.newInstance(bean);
                        log.debug("Loaded plugin class: " + pluginName);
                     }
                     catch (InvocationTargetException ite) {
                        // The constructor's own exception is reported rather than the reflection
                        // wrapper around it.
                        reportFailure(ite.getCause());
                     }
                     catch (Throwable t) {
                        reportFailure(t);
                     }
                  }
               };

               // An urgent load blocks this thread, still holding the lock, until the dispatched
               // task has run.
               if (urgent)
                  Dispatch.awaitValue(new Thunk<Unit>() {
                     @Override
                     public Unit get() {
                        loadTask.run();
                        return Unit.INSTANCE;
                     }
                  });
               else
                  Dispatch.runNowOrLater(loadTask);
            }
            catch (IllegalThreadStateException e) {
               // Loading or dispatching throws this during shutdown, so it is logged at debug
               // level instead of being reported as a failure.
               PluginLoader.log.debug("Plugin attempted to load while shutting down, ignoring.");
            }
            catch (Throwable t) {
               reportFailure(t);
            }
         }
      }
   }

   private void reportFailure(final Throwable e) {
      ExceptionUtil.rethrowFatal(e);
      // A missing display name is shown as "<empty>" and a missing base URL as null in the
      // message.
      final String name = displayName.orValue("<empty>");
      final URL url = baseUrl.orValue((URL)null);
      log.error("Failed to load '" + pluginName + "' from '" + name + "' using base URL '" + url + "'.", e);
   }
}
