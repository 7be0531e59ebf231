/*
 * Builds the key/value map for an action, either from a plugin class plus an icon file name or
 * from a ready icon URL. The icon is stored lazily under SmallIcon, the name under Name, and an
 * optional allowtext flag alongside them. Both class-based constructors go through initFromClass,
 * and every path ends in populate.
 */
package app.editor;

import com.lorvoria.editlive.plugins.SafeLoadingPlugin;

import java.net.URL;
import java.util.HashMap;

/**
 * Property map for an action: its small icon, its name and whether text may be
 * shown alongside the icon.
 */
public final class ActionProperties extends HashMap<String, Object> {

  public ActionProperties(final Class<? extends SafeLoadingPlugin> plugin, final String iconFileName,
      final String name) {
    initFromClass(plugin, iconFileName, name, null);
  }

  public ActionProperties(final Class<? extends SafeLoadingPlugin> plugin, final String iconFileName,
      final String name, final Boolean allowText) {
    initFromClass(plugin, iconFileName, name, allowText);
  }

  public ActionProperties(final URL smallIcon, final String name) {
    populate(smallIcon, name, null);
  }

  private void initFromClass(final Class<? extends SafeLoadingPlugin> c, final String iconFileName,
      final String name, final Boolean allowText) {
    // The icon is looked up relative to the plugin class. A null class or file name, or a missing
    // resource, leaves it null, which then forces allowtext to TRUE.
    URL resource = null;
    if (iconFileName != null && c != null) {
      resource = c.getResource(iconFileName);
    }
    // Without an icon the text must be allowed
    final Boolean actualAllowText = resource == null ? Boolean.TRUE : allowText;
    populate(resource, name, actualAllowText);
  }

  private void populate(final URL smallIcon, final String name, final Boolean allowText) {
    if (smallIcon != null) {
      put("SmallIcon", LazyUrlIcon.create(smallIcon));
    }
    put("Name", name);
    // A null flag, as passed by the URL constructor, leaves the key out instead of storing null.
    if (allowText != null) {
      put("allowtext", allowText);
    }
  }
}
