package app.editor;

import com.lorvoria.editlive.java2.editor.lists.ListStyleType;

/**
 * The CSS list-style-type value of a list style type.
 */
final class ListStyleTypeCssMapper implements Mapper<ListStyleType, String> {

    @Override
    public String apply(ListStyleType type) {
        return type.cssName;
    }
}
