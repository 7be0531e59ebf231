/*
 * Case-sensitive comparison used by ColorParser.equals for two colour values, so "#FFF" does not
 * equal "#fff".
 */
package app.editor;

final class StringEqualityMapper implements Mapper<String, Boolean> {

   private String me;

   StringEqualityMapper(String me) {
      this.me = me;
   }

   @Override
   public Boolean apply(String other) {
      return me.equals(other);
   }
}
