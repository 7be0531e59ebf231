/*
 * Keeps distinct strings in ascending compareTo order in a Vector, so elements enumerates them
 * sorted.
 */
package app.editor;

import java.util.Enumeration;
import java.util.Vector;

public final class SortedStringSet
{

    private Vector items;

    public SortedStringSet()
    {
        items = new Vector();
    }

    /**
     * A binary search first rejects duplicates; the comparison is case-sensitive, so "a" and "A"
     * are both kept.
     */
    public final void add(String s)
    {
        int i = 0;
        int j = items.size() - 1;
        int found = -1;
        do
        {
            if(i > j)
                break;
            int k = (i + j) / 2;
            int l;
            if((l = s.compareTo((String)items.elementAt(k))) < 0)
            {
                j = k - 1;
                continue;
            }
            if(l <= 0)
            {
                found = k;
                break;
            }
            i = k + 1;
        } while(true);
        // Already present: nothing to add
        if(found >= 0)
            return;
        // The insertion point is the first element greater than s; adding "bee" to ["ant", "cat"]
        // stops at index 1.
        for(i = 0; i < items.size() && s.compareTo((String)items.elementAt(i)) > 0; i++);
        items.insertElementAt(s, i);
    }

    public final Enumeration elements()
    {
        return items.elements();
    }
}
