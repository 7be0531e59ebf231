package app.editor;

/**
 * A class for checking two objects for equality that is null safe,
 * ie it knows how to handle nulls and will not throw a
 * NullPointerException like the standard object.equals(object) method.
 * The basic rules are:
 * If both objects are null then they are equal.
 * If only one of the objects is null then they are not equal.
 * If neither objects are null then the result is determined based on the result of:
 * object.equals(object).
 */
public final class NullSafeEquality {

   /**
    * Public static method for checking equality of two objects.
    * @param object1 The first object to check.
    * @param object2 The second object to check.
    */
   public static boolean equal(Object object1, Object object2) {
      boolean result;

      // if first object null then take the result as the equality
      // between the two objects. They must be equal if second is
      // null as well.
      if (object1 == null) {
         result = (object2 == null);
      } else {
         // object1's equals decides, so an asymmetric equals can answer differently when the
         // arguments are swapped.
         result = object1.equals(object2);
      }

      return result;
   }
}
