/*
 * Builds a jar: URL that points at one entry of the locally downloaded jar. Only the stored path
 * is used; the entry argument is ignored.
 */
package app.editor;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

final class JarUrlFactory implements ThrowingBiFunction<JarFile, JarEntry, URL, MalformedURLException> {

   private JarLoader owner;
   private String path;

   JarUrlFactory(final JarLoader owner, final String path) {
      this.owner = owner;
      this.path = path;
   }

   @Override
   public final URL apply(final JarFile jar, final JarEntry entry) throws MalformedURLException {
      // For example, a local file /tmp/p.jar and the path "x/y.png" give
      // "jar:file:/tmp/p.jar!/x/y.png".
      return new URL("jar:" + owner.localFile.toURI().toString() + "!/" + path);
   }
}
