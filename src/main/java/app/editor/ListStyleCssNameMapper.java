/*
 * Maps a list style type to its CSS name, read from its cssName field.
 */
package app.editor;

import com.lorvoria.editlive.java2.editor.lists.ListStyleType;

final class ListStyleCssNameMapper implements Mapper<ListStyleType, String> {
    @Override
    public String apply(final ListStyleType lst) {
        return lst.cssName;
    }
}
