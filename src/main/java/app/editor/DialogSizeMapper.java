package app.editor;

/**
 * Turns a Pair of two Integers into DeletionOperation.of(first, second).
 */
final class DialogSizeMapper implements Mapper {

  @Override
  public final Object apply(Object x) {
    final Pair boundaries = (Pair)x;
    return DeletionOperation.of(((Integer)boundaries.first).intValue(),
      ((Integer)boundaries.second).intValue());
  }

}
