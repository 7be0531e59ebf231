/*
 * Returns a new array without the first limit pairs; limit must lie between zero and the array
 * length.
 */
package app.editor;

/**
 * Helper for arrays.
 */
public final class ArrayUtil {

    public static AttributePair[] dropFirst(AttributePair[] attrs, int limit) {
        AttributePair[] result = new AttributePair[attrs.length - limit];
        System.arraycopy(attrs, limit, result, 0, result.length);
        return result;
    }
}
