package app.editor;

import java.io.IOException;
import java.net.URL;
import java.security.CodeSource;
import java.util.jar.Attributes;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.jar.Manifest;

/**
 * Defines a class from its jar entry, defining its package first from the manifest when needed.
 */
final class JarClassReader implements ThrowingBiFunction<JarFile, JarEntry, Class<?>, IOException> {

   private JarLoader owner;
   private String className;

   JarClassReader(final JarLoader owner, final String className) {
      this.owner = owner;
      this.className = className;
   }

   @Override
   public final Class<?> apply(final JarFile jar, final JarEntry entry) throws IOException {
      // The whole entry is read before the class is defined; entry signers are only known once it
      // has been read.
      final byte[] bytes = StreamUtils.readBytes(jar.getInputStream(entry));

      // Set up the protection domain
      final CodeSource cs = new CodeSource(owner.remoteUrl, entry.getCodeSigners());

      {
         final PluginClassLoader.Definer outerFoo = owner.definer;
         final String name = className;
         final Manifest mani = jar.getManifest();

         final CodeSource codeSource1 = cs;
         final Manifest manifest1 = mani;
         final String name1 = name;
         final PluginClassLoader.Definer ld1 = outerFoo;

         final int i = name1.lastIndexOf('.');
         // Classes in the default package have no package to define.
         if (i >= 0) {
            final String pkgname = name1.substring(0, i);
            // Check if package already loaded.
            final Package pkg = ld1.getPackage(pkgname);
            // Packages are defined only once per loader, and the first class loaded fixes their
            // attributes.
            if (pkg == null) {
               // A jar without a manifest defines the package without attributes.
               final Attributes attrs = manifest1 == null ? new Attributes() : new Attributes(manifest1.getMainAttributes());
               // Get the attributes for the package
               final Attributes packageAttrs = manifest1 == null ? null : manifest1.getAttributes(pkgname.replace('.', '/') + '/');
               // Per-package manifest sections override the main attributes.
               if (packageAttrs != null) attrs.putAll(packageAttrs);
               // If not sealed, use null for the URL.
               final URL m = codeSource1.getLocation();
               final String s = attrs.getValue(Attributes.Name.SEALED);
               // A seal base is set only when Sealed is "true", compared without regard to case.
               final URL url = "true".equalsIgnoreCase(s) ? m : null;
               // Define a package with attributes in the manifest
               ld1.definePackage(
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

      return owner.definer.defineClass(className, bytes, 0, bytes.length, cs);
   }
}
