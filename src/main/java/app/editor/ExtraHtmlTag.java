/*
 * Registers HTML tags that Swing's HTML.Tag does not predefine in a static map keyed by lowercase
 * name, each tag carrying block, preformatted and void flags. getOrCreate and lookup both
 * lowercase the identifier and consult Swing's predefined tags before the map, so a predefined
 * name is never replaced by a custom instance. The static fields and initializer blocks run in
 * textual order when the class loads, creating the shared instances that other classes reference,
 * such as the sectioning and media tags.
 */
package app.editor;

import java.util.HashMap;
import java.util.Map;

import javax.swing.text.html.HTML;

import com.lorvoria.editlive.common.ElementUtils;

public final class ExtraHtmlTag extends HTML.Tag {
    /**
     * The map must be declared before the first getOrCreate call in static initialisation order;
     * if it came after elMath, it would still be null when that field is initialised.
     */
    private static final Map<String, HTML.Tag> tagsByName = new HashMap<>();

    public final static HTML.Tag elMath = getOrCreate("elmath", false, true);

    /**
     * create a new tag
     */
    private ExtraHtmlTag(final String id, final boolean isBlock, final boolean isPreformatted, final boolean isVoid) {
        super(id, isBlock, isPreformatted);
        voidTag = isVoid;
    }

    /**
     * Return tag specified by tag identifier, or create a tag instance for tags
     * that aren't predefined. If a tag instance for the requested identifier
     * (case not important) already exists, return it.
     */
    public static synchronized HTML.Tag getOrCreate(final String tagId, final boolean block, final boolean isVoid) {
        final String lTagId = tagId.toLowerCase();
        // lookup lowercases the identifier itself, and the map is keyed by the lowercase form, so
        // "Blink" and "blink" resolve to one instance, though a created tag keeps the caller's
        // casing as its name.
        HTML.Tag tag = lookup(tagId);
        if (tag == null) {
            tag = tagsByName.get(lTagId);
            if (tag == null) {
                // The block flag is passed as both isBlock and isPreformatted, so every block tag
                // created here also reports preformatted.
                tag = new ExtraHtmlTag(tagId, block, block, isVoid);
                tagsByName.put(lTagId, tag);
            }
        }

        return tag;
    }

    /**
     * Return tag specified by tagId, or null if neither a predefined nor a
     * created tag is found with the specified tagId.
     */
    public static synchronized HTML.Tag lookup(final String tagId) {
        final String lTagId = tagId.toLowerCase();
        // The name p-implied is answered with the inherited IMPLIED tag before any other lookup.
        if ("p-implied".equals(lTagId)) {
          return IMPLIED;
        }

        HTML.Tag tag = javax.swing.text.html.HTML.getTag(lTagId);
        if (tag == null) {
            tag = tagsByName.get(lTagId);
        }

        return tag;
    }

    public static boolean isSupported(final HTML.Tag tag) {
        return ElementUtils.isSupported(tag);
    }

    static {
        // Registered only for its side effect: no field holds tfoot, and later calls reach it
        // through lookup or getOrCreate.
        getOrCreate("tfoot", true, false);
    }

    public final static HTML.Tag blink = getOrCreate("blink", false, false);

    public final static HTML.Tag marquee = getOrCreate("marquee", false, false);

    public final static HTML.Tag label = getOrCreate("label", false, false);

    /**
     * The form control tag swing does not predefine.
     */
    public final static HTML.Tag button = getOrCreate("button", false, false);

    /**
     * nobr is only looked up, not created, so this field is null unless Swing or an earlier
     * registration already knows the name.
     */
    public final static HTML.Tag nobr = lookup("nobr");

    public final static HTML.Tag change = getOrCreate("change", false, true);

    public final static HTML.Tag abbr = getOrCreate("abbr", false, false);

    public final static HTML.Tag acronym = getOrCreate("acronym", false, false);

    public final static HTML.Tag fieldset = getOrCreate("fieldset", true, false);

    public final static HTML.Tag legend = getOrCreate("legend", false, false);
    
    public final static HTML.Tag embed = getOrCreate("embed", false, true);
    
    public final static HTML.Tag iframe = getOrCreate("iframe", false, true);

    /**
     * HTML5 tag.
     */
    public final static HTML.Tag audio = getOrCreate("audio", false, true);

    /**
     * HTML5 tag.
     */
    public final static HTML.Tag video = getOrCreate("video", false, true);

    public final static HTML.Tag eComment = getOrCreate("e-comment", false, false);

    public static final HTML.Tag article = getOrCreate("article", true, false);
    public static final HTML.Tag aside = getOrCreate("aside", true, false);
    public static final HTML.Tag figcaption = getOrCreate("figcaption", true, false);
    public static final HTML.Tag figure = getOrCreate("figure", true, false);
    public static final HTML.Tag footer = getOrCreate("footer", true, false);
    public static final HTML.Tag header = getOrCreate("header", true, false);
    public static final HTML.Tag nav = getOrCreate("nav", true, false);
    public static final HTML.Tag section = getOrCreate("section", true, false);

    private final boolean voidTag;

    public final boolean isVoid() {
        return voidTag;
    }

    public final boolean isInline() {
        // Inline means neither block nor void; for example blink, created with both flags false,
        // is inline, while iframe, created void, is not.
        return !(isBlock() || voidTag);
    }

    static {
        // This block runs after every static field above, so these four tags are registered last.
        getOrCreate("thead", true, false);
        getOrCreate("colgroup", true, false);
        getOrCreate("col", false, true);
        getOrCreate("dynamicif", true, false);
        new HashMap<>(tagsByName);
    }
}
