/*
 * Loads a class by name through the parent of the plugin class loader, holding the parent's lock
 * while it does so. The plugin loader falls back to it when its own jar yields no class.
 */
package app.editor;

final class ParentClassThunk extends ThrowingThunkMapper<Class<?>, ClassNotFoundException> {

   private PluginClassLoader.Handle owner;
   private String name;

   ParentClassThunk(final PluginClassLoader.Handle  owner, final String name) {
      this.owner = owner;
      this.name = name;
   }

   private Class<?> loadFromParent() throws ClassNotFoundException {
      synchronized (owner.outer.getParent()) {
         return owner.outer.getParent().loadClass(name);
      }
   }

   @Override
   public final Class<?> get() throws ClassNotFoundException {
      return loadFromParent();
   }
}
