package app.editor;

import javax.swing.text.html.HTML;

/**
Maps each tag to its styling type.
 */
final class TagTypeFunction implements Mapper<HTML.Tag, StyleType>
{
    @Override
    public final StyleType apply(final HTML.Tag tag)
    {
        // Tags not in any of its sets map to TYPE_UNKNOWN.
        return StyleType.typeOf(tag);
    }
}
