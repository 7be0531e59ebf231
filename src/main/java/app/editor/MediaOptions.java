/*
 * Supplies the parts of an optional existing media source that the editor forms start from. Each
 * getter maps the source through a MediaSource accessor. When no source is present, it returns an
 * empty list, an empty ClassList or an HTML pane with empty content instead.
 */
package app.editor;

import java.util.Collections;
import java.util.List;

public final class MediaOptions
{
    public static List<ClassList> getFormats (final Maybe<MediaSource> source)
    {
        return source.mapOr (MediaSource.TRACKS_OF, Collections.<ClassList> emptyList ());
    }

    public static ClassList getOptions (final Maybe<MediaSource> source)
    {
        return source.mapOr (MediaSource.CSS_CLASSES_OF, ClassList.empty ());
    }

    public static List<Attribute> getCaptions (final Maybe<MediaSource> source)
    {
        return source.mapOr (MediaSource.ATTRIBUTES_OF, Collections.<Attribute> emptyList ());
    }

    static List<Source> getTags (final Maybe<MediaSource> source)
    {
        return source.mapOr (MediaSource.SOURCES_OF, Collections.<Source> emptyList ());
    }

    static HtmlPane getTitleField (final Maybe<MediaSource> source)
    {
        return HtmlPane.fromHtml (source.mapOr (MediaSource.EXTRA_OF, "")); //$NON-NLS-1$
    }
}
