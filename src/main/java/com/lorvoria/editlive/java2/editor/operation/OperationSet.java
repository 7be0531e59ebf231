/*
 * A TreeSet in forward operation order that flattens groupings. Adding a grouping adds its
 * members, recursively, instead of the grouping itself.
 */
package com.lorvoria.editlive.java2.editor.operation;

import java.util.Collection;
import java.util.TreeSet;

/**
 * Special Operation collection, with nested MultiSetPropertiesOperations resolved.
 */
final class OperationSet extends TreeSet {

  public OperationSet(TreeSet<Operation> operations) {
         super(OperationComparator.FORWARD);
         // This goes through the overriding addAll, so the initial contents are flattened too.
         addAll(operations);
     }


     private boolean addOne(Operation o) {
         if (o instanceof MultiSetPropertiesOperation) {
             MultiSetPropertiesOperation multiSetPropertiesOperation =
                                     (MultiSetPropertiesOperation) o;
             // Recursion also flattens groupings nested in groupings; an empty grouping adds
             // nothing and yields false.
             return addAll(multiSetPropertiesOperation.getOperations());
         }
         return super.add(o);
     }

     @Override
     public final boolean addAll(Collection c) {
         // Reports true if at least one element was new to the set.
         boolean modified = false;
         for (Object o : c) {
             Operation operation = (Operation) o;
             if (addOne(operation)) {
                 modified = true;
             }
         }
         return modified;
     }

     @Override
     public final boolean add(Object object) {
         Operation operation = (Operation) object;
         return addOne(operation);
     }
 }
