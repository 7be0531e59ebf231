/*
 * Looks a resource up through the parent of the plugin class loader, as the fallback when the
 * plugin jar does not have it.
 */
package app.editor;

import java.net.URL;

final class ParentResourceThunk extends Thunk<URL> {

   private PluginClassLoader.Handle owner;
   private String name;

   ParentResourceThunk(final PluginClassLoader.Handle owner, final String name) {
      this.owner = owner;
      this.name = name;
   }

   @Override
   public final URL get() {
      return owner.outer.getParent().getResource(name);
   }
}
