/*
 * Keeps strings in a backing HashSet in lower case, so add, contains, remove, removeAll and
 * retainAll ignore case. Iteration, toArray and toString show the lower-cased forms, not the
 * strings as they were added.
 */
package com.lorvoria.collections;

import java.util.AbstractSet;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public final class CaseInsensitiveSet extends AbstractSet<String> {
   private final Set<String> set = new HashSet<>();

   public CaseInsensitiveSet() {
   }

   public CaseInsensitiveSet(Collection<String> collection) {
      // The inherited addAll calls add for each element, so Foo and FOO collapse into one entry.
      this.addAll(collection);
   }

   public final boolean add(String str) {
      // Lower-casing uses the default locale; adding Foo after foo returns false.
      return this.set.add(str.toLowerCase());
   }

   public final boolean contains(Object str) {
      // Non-string arguments are matched by their toString text.
      return this.contains(str.toString());
   }

   public final boolean contains(String str) {
      return this.set.contains(str.toLowerCase());
   }

   public final boolean isEmpty() {
      return this.set.isEmpty();
   }

   public final void clear() {
      this.set.clear();
   }

   public final Iterator<String> iterator() {
      // Iterates the backing set directly, so Iterator.remove changes this set.
      return this.set.iterator();
   }

   public final boolean remove(Object element) {
      // String arguments to remove, removeAll and retainAll are lower-cased before matching.
      return this.set.remove(lowerCased(element));
   }

   public final boolean removeAll(Collection<?> collection) {
      return this.set.removeAll(lowerCased(collection));
   }

   public final boolean retainAll(Collection<?> collection) {
      return this.set.retainAll(lowerCased(collection));
   }

   private static Object lowerCased(Object element) {
      // Non-strings pass unchanged and so cannot match any stored lower-case string.
      return element instanceof String ? ((String) element).toLowerCase() : element;
   }

   /**
    * Builds a lowered copy first, so the caller's collection is left untouched.
    */
   private static Set<Object> lowerCased(Collection<?> collection) {
      Set<Object> lowered = new HashSet<>();
      for (Object element : collection) {
         lowered.add(lowerCased(element));
      }
      return lowered;
   }

   public final int size() {
      return this.set.size();
   }

   public final String[] toArray() {
      return this.set.toArray(new String[this.set.size()]);
   }

   public final String toString() {
      return "Case insensitive set: " + this.set.toString();
   }
}
