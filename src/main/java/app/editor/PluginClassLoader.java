/*
 * Class loader for one plugin jar fetched from a URL. Class and resource lookups go first to a
 * JarLoader, which waits for the download, and fall back to the parent loader. The inner Definer
 * gives JarClassReader access to this loader's protected package and class definition methods, and
 * Handle gives the parent thunks a reference to this loader. Permissions come from a shared
 * provider when it reports itself available.
 */
package app.editor;

import java.net.URL;
import java.security.CodeSource;
import java.security.PermissionCollection;
import java.security.SecureClassLoader;

public final class PluginClassLoader extends SecureClassLoader implements Loadable {
   private static final PermissionProvider permissions = new ClassLoaderPermissions();

   private final Handle                                 handle    = new Handle();
   private JarLoader resourceLoader;

   /**
    * Constructs a new class loader
    *
    * @param sourceUrl
    *           the URL from which to load the source
    * @param parent
    *           the parent class loader
    */
   public PluginClassLoader(final URL sourceUrl, final ClassLoader parent) {
      super(parent);

      // The JarLoader starts its download in its constructor, so the download begins as soon as
      // this loader exists.
      resourceLoader = new JarLoader(sourceUrl, new Definer());
   }

   @Override
   public final Class<?> loadClass(final String name) throws ClassNotFoundException {
      // First check if it's already loaded
      final Maybe<Class<?> > resource = Maybe.<Class<?>>ofNullable(handle.outer.findLoadedClass(name)).orElseMaybe(resourceLoader.findClass(name));
      // When neither the loaded-class lookup nor the jar gives a class, the parent loader is asked
      // through ParentClassThunk.
      return resource.getOrThrow(new ParentClassThunk(handle, name));
   }

   @Override
   protected final Class<?> findClass(final String name) throws ClassNotFoundException {
      // Unlike loadClass, this resolves the jar thunk at once and never consults the parent.
      return resourceLoader.findClass(name).get().orThrow(new ClassNotFoundException(name));
   }

   @Override
   public final URL findResource(final String name) {
      // Looks in the jar only, returning null when the entry is absent or the download failed.
      return resourceLoader.findResource(name).orValue((URL)null);
   }

   @Override
   public final URL getResource(final String name) {
      // Jar first; the parent is asked only when the jar gives nothing.
      return resourceLoader.findResource(name).orGet(new ParentResourceThunk(handle, name));
   }

   @Override
   public final PermissionCollection getPermissions(final CodeSource cs) {
      if (PluginClassLoader.permissions.isAvailable()) {
         final PermissionCollection result = PluginClassLoader.permissions.getPermissions(getParent(), cs);
         // A null from the provider falls back to SecureClassLoader's default permissions for the
         // code source.
         return result == null ? super.getPermissions(cs) : result;
      } else {
         return super.getPermissions(cs);
      }
   }

   public final void setShowProgress(final boolean show) {
      resourceLoader.setShowProgress(show);
   }

   @Override
   public final boolean isLoaded() {
      return resourceLoader.ensureDownloaded();
   }

   /** Defines packages and classes read from the jar in this loader. */
   final class Definer {
      Package getPackage(final String name) {
         return PluginClassLoader.this.getPackage(name);
      }

      Package definePackage(final String name, final String specTitle, final String specVersion, final String specVendor,
                            final String implTitle, final String implVersion, final String implVendor, final URL sealBase) {
         return PluginClassLoader.this.definePackage(name, specTitle, specVersion, specVendor, implTitle, implVersion, implVendor, sealBase);
      }

      Class<?> defineClass(final String name, final byte[] bytes, final int offset, final int length, final CodeSource cs) {
         return PluginClassLoader.this.defineClass(name, bytes, offset, length, cs);
      }
   }

   /** Gives the loader's helper classes access to this loader. */
   final class Handle {
      /**
       * The enclosing loader instance, reached by ParentClassThunk and ParentResourceThunk.
       */
      final PluginClassLoader outer = PluginClassLoader.this;
   }
}
