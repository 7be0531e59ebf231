/*
 * Returns null; getValueText uses it so the default state yields null.
 */
package app.editor;

final class NullValueMapper implements Mapper<Unit, String>{
   @Override
   public String apply(Unit unit) {
      return null;
   }
}
