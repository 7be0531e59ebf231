/*
 * Immutable pairing of a lazy plugin loader with a DOM element, exposed through two getters.
 */
package app.editor;

import org.w3c.dom.Element;

final class PluginElement {
  private final LazyPluginLoader plugin;
  private final Element element;

  public PluginElement(LazyPluginLoader plugin, Element element) {
    this.plugin = plugin;
    this.element = element;
  }

  public final Element getElement() {
    return element;
  }

  public final LazyPluginLoader getPlugin() {
    return plugin;
  }
}
