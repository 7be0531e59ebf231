/*
 * Parses a cached oEmbed response by its Content-Type header: a lowercased value containing
 * "/json" is read as a JSON object on the right side, one containing "/xml" as an XML root element
 * on the left. A missing header or any other type gives an error, and every error gets "Invalid
 * oEmbed response:" added.
 */
package app.editor;

import com.lorvoria.editlive.http.manager.HttpManager;

import org.json.simple.JSONObject;
import org.w3c.dom.Element;

public final class OEmbedResponseParser {
    public static final Mapper<CachedHttpResponse, Validated<Either<Element, JSONObject>>> responseParser = new Mapper<CachedHttpResponse, Validated<Either<Element, JSONObject>>>() {
        public Validated<Either<Element, JSONObject>> apply(final CachedHttpResponse response) {
            return Validated.ofMaybeWithError(response.getHeaderList(HttpManager.CONTENT_TYPE), "No content-type header found").flatMapMaybe(Token.parser).map(Lowercase.lowercase).flatMap(new Mapper<String, Validated<Either<Element, JSONObject>>>() {
                public Validated<Either<Element, JSONObject>> apply(String headerValue) {
                    // JSON is checked first, so a type containing both is read as JSON;
                    // lowercasing lets "Application/JSON" match.
                    if (headerValue.contains("/json")) {
                        return JsonParsing.parseJsonObject(response.getResponseBody()).map(Either.<Element, JSONObject>rightFactory());
                    } else if (headerValue.contains("/xml")) {
                        return XmlParser.parseRootElement(response.getResponseBody()).map(Either.<Element, JSONObject>leftFactory());
                    } else {
                        return Validated.emptyWithError("Unknown content-type header '" + headerValue + '\'');
                    }
                }
            }).addError("Invalid oEmbed response:");
        }
    };
}
