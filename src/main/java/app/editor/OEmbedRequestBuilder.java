/*
 * Builds an oEmbed request URL from a service endpoint and the URL to embed, fetches and parses
 * the response into an EmbedVariant, and rewrites the HTML of video results. The steps are chained
 * on Validated, so a failing step's error is what the caller receives.
 */
package app.editor;

import java.net.URI;
import java.net.URL;
import java.util.List;

public final class OEmbedRequestBuilder {

    /**
     * Each extra parameter becomes "&name=value", with name and value used as given.
     */
    private static final Mapper<Pair<String, String>, String> pairToQuery = new Mapper<Pair<String, String>, String>() {
        public String apply(Pair<String, String> pair) {
            return new StringBuilder("&").append(pair.first).append('=').append(pair.second).toString();
        }
    };
    private static Mapper<URI, Boolean> isYoutubeUri = new Mapper<URI, Boolean>() {
        @Override
        public Boolean apply(URI uri) {
            return uri != null && uri.getHost() != null && uri.getHost().contains("youtube.co");
        }
    };

    static {
        // Registered once, when the class is first loaded; the matcher accepts any host containing
        // "youtube.co", which covers both the .com host and country hosts such as .co.uk.
        FilteringCookieHandler.getInstance().addBlockRule(isYoutubeUri);
    }

    public static Validated<EmbedVariant> fetchEmbed(
            URL endpoint,
            String embeddedUrl,
            List<Pair<String, String>> additionalParams
    ) {
        // An endpoint with no query gets "?url=", one that already has a query gets "&url="; the
        // embedded URL is UTF-8 encoded and the extra parameters follow.
        char firstParameterDelimiter = TextUtils.isNullOrEmpty(endpoint.getQuery()) ? '?' : '&';
        Validated<URL> endpointResult = UrlUtils.parseUrl(endpoint.toExternalForm() + firstParameterDelimiter + "url=" + UrlEncoder.encodeString(embeddedUrl, Encodings.UTF8) + Joiners.joinMapped(additionalParams, pairToQuery)).addError("Invalid oEmbed URL:");
        return endpointResult
                .flatMap(CachedHttpManager.responseMapper)
                .flatMap(OEmbedResponseParser.responseParser)
                .flatMap(OEmbedParsers.elementParser)
                .map(new Mapper<EmbedVariant, EmbedVariant>() {
                    Validated<URL> urlResult = endpointResult;

                    public EmbedVariant apply(EmbedVariant core) {
                        // Only video results change: their HTML is rewritten with the request URL,
                        // and the original HTML is kept when no URL is present.
                        EmbedVariant embedVariant = core.mapVideo(new BiMapper<VideoEmbed, OEmbedCore, EmbedVariant>() {
                            public EmbedVariant apply(VideoEmbed mproduct, OEmbedCore core) {
                                String html = mproduct.html;
                                return EmbedVariant.ofVideo(mproduct.withHtml(urlResult.map(new Mapper<URL, String>() {
                                    public String apply(URL url) {
                                        return YouTubeUrlRewriter.rewriteYouTubeRel(url.toExternalForm(), html);
                                    }
                                }).orElse(html)), core);
                            }
                        });
                        return embedVariant;
                    }
                });
    }
}
