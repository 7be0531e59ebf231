/*
 * Holds one configured media service: its endpoint URL and a regular expression built from a
 * wildcard URL scheme. create checks both optional inputs, turning a missing endpoint, a missing
 * scheme or an unparsable endpoint into errors, and only with both present converts the scheme
 * through wildcardToRegex and builds the instance. matchesScheme then tests candidate URLs against
 * that expression.
 */
package app.editor;

import java.net.URL;
import java.util.regex.Pattern;

public final class EnabledService {
    private final URL endpoint;
    private String schemeRegex;
    /**
     * Function-object form of getEndpoint, for mapping services to their endpoints.
     */
    public static final Mapper<EnabledService, URL> endpointMapper = new Mapper<EnabledService, URL>() {
        public URL apply(EnabledService service) {
            return service.getEndpoint();
        }
    };
    private static final Mapper<String, Validated<URL>> endpointParser = new Mapper<String, Validated<URL>>() {
        public Validated<URL> apply(String endpointDef) {
            return UrlUtils.parseUrl(endpointDef).addError("Endpoint is invalid.");
        }
    };

    private EnabledService(URL endpoint, String scheme) {
        this.endpoint = endpoint;
        this.schemeRegex = scheme;
    }

    /**
     * Validated.zip joins the two results, so an error on either side yields no service.
     */
    public static Validated<EnabledService> create(Maybe<String> endpointDef, Maybe<String> schemeDef) {
        Validated<URL> endpointParse = Validated.ofMaybeWithError(endpointDef, "Endpoint for media service was not defined").flatMap(endpointParser);
        Validated<String> scheme = Validated.ofMaybeWithError(schemeDef, "Scheme for media service was not defined");
        return Validated.zip(endpointParse, scheme, new BiMapper<URL, String, EnabledService>() {
            public EnabledService apply(URL url, String scheme) {
                final String regex = wildcardToRegex(scheme);
                return new EnabledService(url, regex);
            }
        });
    }

    /**
     * String.matches needs the whole URL to match the expression, not just some part of it.
     */
    public boolean matchesScheme(String url) {
        return url.matches(schemeRegex);
    }

    public URL getEndpoint() {
        return endpoint;
    }

    /**
     * Example: "a*b" becomes the quoted "a", then ".+?", then the quoted "b", which matches "axb"
     * and "axyb" but not "ab", because each star needs at least one character. Regex
     * metacharacters in the scheme, such as '.', stay literal through the quoting.
     */
    static String wildcardToRegex(String scheme) {
        // Literal runs are quoted; each '*' matches one or more characters.
        StringBuilder result = new StringBuilder();
        StringBuilder pattern = new StringBuilder();
        for (int i = 0; i < scheme.length(); i++) {
            if (scheme.charAt(i) == '*') {
                if (pattern.length() != 0) {
                    //quote the pattern recorded so far
                    String quoted = Pattern.quote(pattern.toString());
                    result.append(quoted);
                }
                result.append(".+?");
                //forget about the pattern recorded so far
                pattern = new StringBuilder();
            } else {
                //record literal match, it will be
                //converted by Pattern.quote() in
                //the branch above
                pattern.append(scheme.charAt(i));
            }
        }

        //handle anything still left in the pattern
        String leftover = pattern.toString();
        if (!leftover.isEmpty()) {
            String quoted = Pattern.quote(leftover);
            result.append(quoted);
        }
        return result.toString();
    }

    @Override
    public String toString() {
        return "EnabledService{" +
                "endpoint=" + endpoint +
                ", scheme='" + schemeRegex + '\'' +
                '}';
    }

    @Override
    public boolean equals(Object that) {
        // Two services are equal when their converted scheme expressions and their endpoints are
        // equal.
        if (schemeRegex.equals(((EnabledService) that).schemeRegex)) {
            if (endpoint.equals(((EnabledService) that).endpoint)) {
                return true;
            }
        }
        return false;
    }
}
