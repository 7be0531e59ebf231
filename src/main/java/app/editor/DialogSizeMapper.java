package app.editor;

/**
 * Turns a Pair of two Integers into IntSize.of(first, second).
 */
final class DialogSizeMapper implements Mapper {

  @Override
  public final Object apply(Object x) {
    // Anything but a Pair of two non-null Integers throws here.
    final Pair boundaries = (Pair)x;
    return IntSize.of(((Integer)boundaries.first).intValue(),
      ((Integer)boundaries.second).intValue());
  }

}
