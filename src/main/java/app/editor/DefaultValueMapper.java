/*
 * Returns NO_CHANGE_KEY; getValueText uses it for the no-change state.
 */
package app.editor;

final class DefaultValueMapper implements Mapper<Unit, String> {

   @Override
   public String apply(Unit unit) {
      return ColorPopoutActionList.NO_CHANGE_KEY;
   }
}
