/*
 * Pairs an image dialog component class with its argument array; the array is kept as passed, not
 * copied.
 */
package app.editor;

import com.lorvoria.editlive.custom.ImageDialogComponent;

public final class ImageDialogSpec {
  public final Class<? extends ImageDialogComponent> componentClass;
  public final Object[] args;

  public ImageDialogSpec(Class<? extends ImageDialogComponent> componentClass, Object[] args) {
    this.componentClass = componentClass;
    this.args = args;
  }
}
