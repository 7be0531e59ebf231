/*
 * Exposes a payload of type T together with an AWT component.
 */
package app.editor;

import java.awt.Component;

public interface ComponentHolder<T> {
  T getPayload();
  Component getComponent();
}
