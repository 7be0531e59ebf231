/*
 * Overwrites the reflected field of each accepted object with a new empty Vector, dropping the old
 * one.
 */
package app.editor;

import java.lang.reflect.Field;
import java.util.Vector;

final class ChangesFieldClearer extends Consumer<Object> {
   private Field targetField;

   ChangesFieldClearer(Field targetField) {
      this.targetField = targetField;
   }

   @Override
   public void accept(final Object value) {
      try {
         // replace the changes field with a new, empty vector
        targetField.set(value, new Vector<>());
      } catch (IllegalAccessException e) {
         // If access is refused, the field keeps its old Vector and the failure is only logged.
         ElementBufferLeakFixer.LOG.debug("Unable to clear memory leak in Document", e);
      }
   }
}
