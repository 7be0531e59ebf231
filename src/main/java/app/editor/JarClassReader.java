/*
 * Reads one class entry from an open jar and defines it in the plugin loader that owns the
 * JarLoader. It reads the entry's bytes in full and builds a CodeSource from the loader's remote
 * URL and the entry's signers. If the loader does not know the class's package yet, it defines
 * that package from the jar manifest, and only then defines the class. The JarLoader's resource
 * lookup opens the jar, finds the entry and calls apply, then closes the jar after apply returns.
 */
package app.editor;

import java.io.IOException;
import java.net.URL;
import java.security.CodeSource;
import java.util.jar.Attributes;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.jar.Manifest;

final class JarClassReader implements ThrowingBiFunction<JarFile, JarEntry, Class<?>, IOException> {

   private JarLoader owner;
   private String className;

   JarClassReader(final JarLoader owner, final String className) {
      this.owner = owner;
      this.className = className;
   }

   @Override
   public final Class<?> apply(final JarFile jar, final JarEntry entry) throws IOException {
      // The whole entry is read into memory here, while the caller still holds the jar open.
      final byte[] bytes = StreamUtils.readBytes(jar.getInputStream(entry));

      // Set up the protection domain
      final CodeSource cs = new CodeSource(owner.remoteUrl, entry.getCodeSigners());

      {
         final PluginClassLoader.Definer definer = owner.definer;
         final String name = className;
         final Manifest manifest = jar.getManifest();

         // For a class in the default package there is no dot, so i is -1 and no package is
         // defined; for "a.b.C" the package name is "a.b".
         final int i = name.lastIndexOf('.');
         if (i >= 0) {
            final String pkgname = name.substring(0, i);
            // Check if package already loaded.
            final Package pkg = definer.getPackage(pkgname);
            if (pkg == null) {
               // A jar without a manifest defines the package without attributes.
               final Attributes attrs = manifest == null ? new Attributes() : new Attributes(manifest.getMainAttributes());
               // Get the attributes for the package
               final Attributes packageAttrs = manifest == null ? null : manifest.getAttributes(pkgname.replace('.', '/') + '/');
               if (packageAttrs != null) attrs.putAll(packageAttrs);
               // If not sealed, use null for the URL.
               final URL m = cs.getLocation();
               final String s = attrs.getValue(Attributes.Name.SEALED);
               // Only a Sealed value of "true", in any letter case, seals the package to the jar's
               // location; any other value or none leaves the seal base null.
               final URL url = "true".equalsIgnoreCase(s) ? m : null;
               // Define a package with attributes in the manifest
               definer.definePackage(
                                       pkgname,
                                       attrs.getValue(Attributes.Name.SPECIFICATION_TITLE),
                                       attrs.getValue(Attributes.Name.SPECIFICATION_VERSION),
                                       attrs.getValue(Attributes.Name.SPECIFICATION_VENDOR),
                                       attrs.getValue(Attributes.Name.IMPLEMENTATION_TITLE),
                                       attrs.getValue(Attributes.Name.IMPLEMENTATION_VERSION),
                                       attrs.getValue(Attributes.Name.IMPLEMENTATION_VENDOR), url);
            }
         }
      }

      // The package is defined before the class so that it carries the manifest's title, version
      // and vendor values.
      return owner.definer.defineClass(className, bytes, 0, bytes.length, cs);
   }
}
