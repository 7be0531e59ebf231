package app.editor;

/**
 * This class represents the (No Change) state, in which the color field shows no visible text.
 *
 */
final class NoChangeState extends ColorParser {

   /**
    * Always takes the no-change branch.
    */
   @Override
   public <T> T match(Mapper<Unit, T> onNoChange, Mapper<Unit, T> onDefault, Mapper<String, T> onValue) {
      return onNoChange.apply(Unit.INSTANCE);
   }
}
