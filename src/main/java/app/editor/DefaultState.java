package app.editor;

/**
 * This class represents the state where the color field shows the default entry text.
 *
 */
final class DefaultState extends ColorParser {
   /**
    * Always takes the default branch.
    */
   @Override
   public <T> T match(Mapper<Unit, T> onNoChange, Mapper<Unit, T> onDefault, Mapper<String, T> onValue) {
      return onDefault.apply(Unit.INSTANCE);
   }
}
