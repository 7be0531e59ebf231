/*
 * Orders operations for sorted sets by start offset. Ties go first by kind, with removals and
 * groupings ahead, then by end, then by local id. A TreeSet keeps only one of two operations that
 * compare 0.
 */
package com.lorvoria.editlive.java2.editor.operation;

import java.util.Comparator;

public class OperationComparator implements Comparator {
    /**
     * The single shared forward instance; the private constructor lets only this class and its
     * nested subclass create more.
     */
    public static final OperationComparator FORWARD = new OperationComparator();

	private OperationComparator() {
	}

    public int compareOperations(Operation o1, Operation o2) {
        int result;
        if (o1 == o2) {
            result = 0;
        } else {
            // Operations starting earlier sort first.
            result = o1.getStartAffectedRange() - o2.getStartAffectedRange();
            if (result == 0) {
                result = 0;
                // At the same start, removals and groupings come before other kinds, and among
                // themselves are ordered by end, with the longer one first.
                boolean ranged1 = o1 instanceof RemoveOperation || o1 instanceof MultiSetPropertiesOperation;
                boolean ranged2 = o2 instanceof RemoveOperation || o2 instanceof MultiSetPropertiesOperation;
                if (ranged1 != ranged2) {
                    // At an equal start, a removal or grouping sorts before any other kind.
                    result = ranged1 ? -1 : 1;
                } else if (ranged1) {
                    // Example: two removals at start 5, ending at 20 and 12, give 12 - 20 = -8 for
                    // the pair (5-20, 5-12), so the one ending at 20 sorts first.
                    result = o2.getEndAffectedRange() - o1.getEndAffectedRange();
                }

                if (result == 0) {
                    result = 0;
                    // Local ids are compared by the sign of their long difference, so only the
                    // sign reaches the int result.
                    long diff = o1.getLocalId() - o2.getLocalId();

                    if (diff < 0) {
                        result = -1;
                    } else if (diff > 0) {
                        result = 1;
                    }
                }
            }
        }
        return result;
    }

    @Override
    public int compare(Object a, Object b) {
        Operation o1 = (Operation) a;
        Operation o2 = (Operation) b;
        return compareOperations(o1, o2);
    }
    
    public static final class ReverseOperationComparator extends OperationComparator {
        @Override
        public final int compareOperations(Operation o1, Operation o2) {
            // Negates the whole ordering, so the kind, end and id tie-breaks are reversed as well.
            return -1 * super.compareOperations(o1, o2);
        }
        @Override
        public final int compare(Object a, Object b) {
            Operation o1 = (Operation) a;
            Operation o2 = (Operation) b;
            return compareOperations(o1, o2);
        }
    }
}
