package app.editor;

import java.util.HashMap;
import java.util.Map;

import org.json.simple.JSONObject;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Reads an oEmbed response, XML or JSON, into the embed it describes.
 */
final class OEmbedParsers {

    private OEmbedParsers() {
    }

    /** The fields of an XML response: each child element of the root, by name, with its text. */
    private static final Mapper<Element, Map<String, String>> xmlFields = new Mapper<Element, Map<String, String>>() {
        public Map<String, String> apply(Element root) {
            final Map<String, String> fields = new HashMap<String, String>();
            for (Node child = root.getFirstChild(); child != null; child = child.getNextSibling()) {
                if (child.getNodeType() == Node.ELEMENT_NODE) {
                    // If an element name repeats, the last one's text wins. Names are kept as
                    // written, so they must match later lookups such as "type" exactly.
                    fields.put(child.getNodeName(), text(child).trim());
                }
            }
            return fields;
        }
    };

    /** The text a node holds, its text children's and their descendants' in order. */
    private static String text(Node node) {
        final StringBuilder text = new StringBuilder();
        for (Node child = node.getFirstChild(); child != null; child = child.getNextSibling()) {
            // Comments and processing instructions have no children, so they add nothing. Elements
            // are read through recursively.
            if (child.getNodeType() == Node.TEXT_NODE || child.getNodeType() == Node.CDATA_SECTION_NODE) {
                text.append(child.getNodeValue());
            } else {
                text.append(text(child));
            }
        }
        return text.toString();
    }

    /** The fields of a JSON response: each member that has a value, as text. */
    private static final Mapper<JSONObject, Map<String, String>> jsonFields = new Mapper<JSONObject, Map<String, String>>() {
        public Map<String, String> apply(JSONObject object) {
            final Map<String, String> fields = new HashMap<String, String>();
            for (Object key : object.keySet()) {
                final Object value = object.get(key);
                // Members whose JSON value is null are left out, so they read as absent, as a
                // missing XML element does. Numbers become text, e.g. 640 becomes "640".
                if (value != null) fields.put(key.toString(), value.toString());
            }
            return fields;
        }
    };

    /**
     * The embed of the response's type (photo, video, link or rich) with the fields every type
     * shares; the errors of those shared fields are kept in the result's log.
     */
    static final Mapper<Either<Element, JSONObject>, Validated<EmbedVariant>> elementParser =
            new Mapper<Either<Element, JSONObject>, Validated<EmbedVariant>>() {
        public Validated<EmbedVariant> apply(Either<Element, JSONObject> response) {
            final Map<String, String> fields = response.fold(xmlFields, jsonFields);
            // The shared fields are parsed before the type is known, so their errors are still
            // reported when the type is missing or unknown.
            final Logged<OEmbedCore> core = OEmbedCore.parse(fields);
            // A missing type fails here. A name that no EmbedType matches fails with the name in
            // the message, e.g. "Unknown oEmbed type: audio".
            return Validated.ofMaybeWithError(Maps.getOptional(fields, "type"), "oEmbed response has no type")
                    .flatMapMaybe(EmbedType.byName)
                    .withError("Unknown oEmbed type: " + fields.get("type"))
                    .flatMap(new Mapper<EmbedType, Validated<EmbedVariant>>() {
                        public Validated<EmbedVariant> apply(EmbedType type) {
                            return variantOf(type, fields, core.getValue());
                        }
                    })
                    .addErrors(core.getLog());
        }
    };

    private static Validated<EmbedVariant> variantOf(EmbedType type, Map<String, String> fields, final OEmbedCore core) {
        switch (type) {
            case PHOTO:
                return PhotoEmbed.parse(fields).map(new Mapper<PhotoEmbed, EmbedVariant>() {
                    public EmbedVariant apply(PhotoEmbed photo) {
                        return EmbedVariant.ofPhoto(photo, core);
                    }
                });
            case VIDEO:
                return VideoEmbed.parse(fields).map(new Mapper<VideoEmbed, EmbedVariant>() {
                    public EmbedVariant apply(VideoEmbed video) {
                        return EmbedVariant.ofVideo(video, core);
                    }
                });
            case RICH:
                return RichEmbed.parse(fields).map(new Mapper<RichEmbed, EmbedVariant>() {
                    public EmbedVariant apply(RichEmbed rich) {
                        return EmbedVariant.ofRich(rich, core);
                    }
                });
            // LINK, and any type not listed above, needs no fields of its own, so this branch
            // never fails.
            default:
                return Validated.ofValue(EmbedVariant.ofLink(LinkEmbed.create(), core));
        }
    }
}
