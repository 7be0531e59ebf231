package app.editor;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class YouTubeUrlRewriter {

    /**
     * Returns rel unchanged unless the element's source is a YouTube URL; an element that cannot
     * be parsed also returns rel.
     */
    public static String rewriteYouTubeRel(final String html, final String rel) {
        return RemoteUri.parse(html).map(new Mapper<RemoteUri, String>() {
            public final String apply(final RemoteUri input) {
                final Maybe<String> src = input.host;
                final String url = src.orValue("");
                // The host is lower-cased first, so the test ignores case, and a missing host
                // counts as an empty string.
                if (!url.toLowerCase().contains("youtube.com")) return rel;
                final Pattern youtubeRelPattern = Pattern.compile("http(s?)://(www\\.)?youtube\\.co(m?)([^/]*)/[^'\" ]*",
                                                                  Pattern.CASE_INSENSITIVE);
                final Matcher youtubeRelMatcher = youtubeRelPattern.matcher(rel);
                final StringBuffer sb = new StringBuffer();
                while (youtubeRelMatcher.find()) {
                    final String youtubeUrl = youtubeRelMatcher.group();
                    final Validated<String> rewrittenUrl = RemoteUri.fetchContent(youtubeUrl, "rel", "0");
                    // A URL that cannot be rewritten is not appended, so it is kept by the next
                    // appendReplacement or by appendTail.
                    for (final String r : rewrittenUrl) {
                        // The rewritten text is quoted before it goes in as a replacement string,
                        // so any $ or backslash in it is kept literally.
                        youtubeRelMatcher.appendReplacement(sb, Matcher.quoteReplacement(r));
                    }
                }
                youtubeRelMatcher.appendTail(sb);
                return sb.toString();
            }
        }).orElse(rel);
    }

}
