/*
 * Takes an Integer, moves the image insert dialog's split pane divider to that pixel position,
 * then makes the dialog non-resizable.
 */
package app.editor;

final class DividerLocationSetter extends ValueConsumer {

  private ImageInsertDialog dialog;

  DividerLocationSetter(ImageInsertDialog dialog) {
    this.dialog = dialog;
  }

  @Override
  public final void accept(Object x) {
    final Integer location = (Integer)x;
    this.dialog.splitPane.setDividerLocation(location.intValue());
    this.dialog.setResizable(false);
  }

}
