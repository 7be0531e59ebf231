package app.editor;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;

/**
 * Class to support lifting java utils 'Enumeration' instances into collections.
 */
public final class Enumerations {

   /**
    * The cast is unchecked but harmless, since elements are only ever read as Object.
    */
   @SuppressWarnings("unchecked")
   public static List<Object> toList(final Enumeration<?> enumeration) {
      return enumerationToList((Enumeration<Object>) enumeration);
   }

   /**
    * Converts the given enumeration to a list. This can only be used on enumerations that haven't
    * been traversed already.
    *
    * @param enumeration
    *           the enumeration to lift.
    * @param <T>
    *           the type of each item in the enumeration.
    * @return a list of all the items in the enumeration.
    */
   public static <T> List<T> enumerationToList(final Enumeration<T> enumeration) {
      // Adapts the enumeration; remove is not supported.
      final Iterator<T> elements = new Iterator<T>() {
         private Enumeration<T> source = enumeration;

         @Override public final boolean hasNext()      { return source.hasMoreElements(); }
         @Override public final T       next()         { return source.nextElement(); }
         @Override public final void    remove()       { throw new IllegalStateException("Not Implemented"); }
      };

      return iterableToList(new Iterable<T>() {
         private Iterator<T> iterator = elements;
         private boolean     iterated = false;

         @Override
         public final synchronized Iterator<T> iterator() {
            // The enumeration is consumed as it is iterated, so a second pass would see nothing;
            // it fails instead.
            if (iterated)
               throw new IllegalStateException("Can only iterate this collection once.");
            iterated = true;
            return iterator;
         }
      });
   }

   /**
    * Converts the given iterable into a list.
    *
    * @param iterable
    *           the iterable to consume.
    * @param <T>
    *           the type of item being iterated over.
    * @return the list of items in the iterable.
    */
   public static <T> List<T> iterableToList(final Iterable<T> iterable) {
      final List<T> result = new ArrayList<T>();
      for (final T item : iterable)
         result.add(item);
      return result;
   }
}
