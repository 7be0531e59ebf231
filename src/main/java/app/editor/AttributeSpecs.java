package app.editor;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The attributes the custom-tag lexer knows, with the HTML versions (flags) that allow them; 0x20
 * marks an XML attribute, which leaves the versions alone.
 */
public final class AttributeSpecs {

    /** Attributes whose value is an address: an unquoted one may end in '/'. */
    private static final List<String> URL_ATTRIBUTES = Arrays.asList("action", "background", "cite", "classid",
            "codebase", "data", "href", "longdesc", "lowsrc", "profile", "src", "usemap");

    /** The title attribute: every version allows it on the anchor and link tags. */
    public static final AttributeSpec RESTRICTED_SPEC = AttributeSpec.createSpec("title", (short) 0x1c);

    /**
     * Filled only in the static block below and never changed after class initialisation.
     */
    private static final Map<String, AttributeSpec> specs = new HashMap<String, AttributeSpec>();

    static {
        // Title goes in first; none of the loops below list it, so this restricted spec is the one
        // that stays.
        specs.put("title", RESTRICTED_SPEC);
        for (String name : URL_ATTRIBUTES) {
            specs.put(name, AttributeSpec.createFlagSpec(name));
        }
        for (String name : Arrays.asList("id", "class", "style", "dir", "lang", "name", "alt", "width", "height",
                "align", "border", "type", "value")) {
            specs.put(name, AttributeSpec.createFlagSpec(name));
        }
        for (String name : Arrays.asList("xmlns", "xml:lang", "xml:space")) {
            // These take the XML flag instead of the version flags.
            specs.put(name, AttributeSpec.createSpec(name, (short) 0x20));
        }
    }

    private AttributeSpecs() {
    }

    /** The spec of the entry's attribute, or null for an attribute the lexer does not know. */
    public static AttributeSpec lookup(AttrEntry entry) {
        // The lookup ignores case: "HREF" finds the href spec. An entry with no name gives null.
        return entry.name == null ? null : specs.get(entry.name.toLowerCase());
    }

    /** Whether an unquoted value of the attribute may end in '/' (an address) rather than close the tag. */
    public static boolean allowsSelfClose(String attributeName) {
        // Ignores case, as lookup does; a null name gives false.
        return attributeName != null && URL_ATTRIBUTES.contains(attributeName.toLowerCase());
    }
}
