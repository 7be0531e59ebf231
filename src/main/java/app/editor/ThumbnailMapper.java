/*
 * Maps a service endpoint URL to the embed fetched for the entered text, passing the max-size
 * parameter list on unchanged.
 */
package app.editor;

import java.net.URL;
import java.util.List;

final class ThumbnailMapper implements Mapper {
    private String text;
    private List list;

    ThumbnailMapper(String text, List list) {
        this.text = text;
        this.list = list;
    }

    public Object apply(Object urlObject) {
        final URL url = (URL) urlObject;
        return OEmbedRequestBuilder.fetchEmbed(url, text, list);
    }
}
