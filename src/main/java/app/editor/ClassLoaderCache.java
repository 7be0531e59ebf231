package app.editor;

import java.net.URL;
import java.util.HashMap;
import java.util.Map;

/**
 * Hands out one class loader for each remote jar, so a jar is fetched once however often its
 * classes are asked for.
 */
final class ClassLoaderCache {

    private static final Map<String, PluginClassLoader> loaders = new HashMap<String, PluginClassLoader>();

    /**
     * The loader of the jar at the URL, which starts fetching the jar when first made.
     *
     * @param showProgress whether waiting for the jar on the event thread shows its progress
     */
    ClassLoader getLoader(URL jar, boolean showProgress) {
        PluginClassLoader loader;
        // Lookup and insert share one lock, so two threads asking for the same jar get the same
        // loader.
        synchronized (loaders) {
            loader = loaders.get(jar.toExternalForm());
            if (loader == null) {
                loader = new PluginClassLoader(jar, ClassLoaderCache.class.getClassLoader());
                loaders.put(jar.toExternalForm(), loader);
            }
        }
        // Set on every call, so the latest caller's choice applies to the shared loader.
        loader.setShowProgress(showProgress);
        return loader;
    }
}
