package app.editor;

import javax.swing.text.AttributeSet;

/**
 * Removes the common prefix of an AttributeSet's pairs from an array of pairs.
 */
public final class CommonPrefixStripper {

    private static final AttributeFilter emptyConverter = AttributeFilter.getInstance();

    /**
     * Strips the attributes (in sequence) at the beginning of the second array that match the filtered
     * attributes at the beginning of the first AttributeSet.
     *
     * @param first The first AttributeSet to compare against.
     * @param second The second attribute array to strip common attributes out of.
     * @return The second attribute array without any matching attributes in sequence.
     */
    public static AttributePair[] stripCommonPrefix(AttributeSet first, AttributePair[] second) {
        // The first set is filtered before comparing, so filtered-out pairs never count toward the
        // prefix.
        AttributePair[] firstAttribs = AttributeListHelper.resolveEntries(
          AttributeFilter.filterTags(first));
        // Compares only up to the shorter array; e.g. lengths 3 and 5 with all 3 equal drop 3,
        // leaving 2.
        int limit = Math.min(firstAttribs.length, second.length);
        int indexToDrop = 0;
        boolean found = false;

        for (int i = 0; i < limit; ++i) {
            if (!firstAttribs[i].equals(second[i])) {
                indexToDrop = i;
                found = true;
                break;
            }
        }

        if (!found) {
            indexToDrop = limit;
        }

        return ArrayUtil.dropFirst(second, indexToDrop);
    }
}
