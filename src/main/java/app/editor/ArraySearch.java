/*
 * Binary search over keys sorted ascending by compareTo, returning the index of a key that
 * compares equal to the probe, or -1 when none does or the array is empty.
 */
package app.editor;

public final class ArraySearch {

    public static int search(SortKey[] keys, SortKey key)
    {
        int i = 0;
        int j = keys.length - 1;
        do
        {
            if(i > j)
                break;
            int k = (i + j) / 2;
            int l;
            if((l = key.compareTo(keys[k])) < 0)
            {
                j = k - 1;
                continue;
            }
            if(l <= 0)
                return k;
            i = k + 1;
        } while(true);
        return -1;
    }
}
