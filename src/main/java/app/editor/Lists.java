package app.editor;

import java.util.ArrayList;
import java.util.List;

/**
 * List helpers.
 */
public final class Lists
{
    @SuppressWarnings("unchecked")
    public static <T> List<T> concat(List<T> first, List<T> second)
    {
        final List newList = new ArrayList(first.size() + second.size());
        newList.addAll(first);
        newList.addAll(second);
        return newList;
    }
}
