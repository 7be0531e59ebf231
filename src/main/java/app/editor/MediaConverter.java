/*
 * Turns an editor element into a media description: video and audio elements become MediaSource
 * values and marked embed divs become EmbedDetails, each in its own EitherOfThree case, and any
 * other element gives an empty result. For video and audio, buildDescriptor splits the element's
 * attributes into CSS properties, extra attributes and float alignment. It then has the caller's
 * node parser parse the element's stored inner content and sorts the child nodes into sources,
 * tracks and everything else. Embed divs are read only from their data-lorvoria attributes.
 */
package app.editor;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.common.ElementUtils;
import com.lorvoria.editlive.java2.editor.EditLiveWriter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.text.AttributeSet;
import javax.swing.text.Element;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.html.CSS;
import javax.swing.text.html.HTML;

public final class MediaConverter {
    static final Log log = LogFactory.getLog(MediaConverter.class);
    private static final Mapper<TreeNode, Boolean> sourceFilter = TreeNode.nameMatcher("source");
    private static final Mapper<TreeNode, Boolean> trackFilter = TreeNode.nameMatcher("track");
    /**
     * Takes a MIME type token and returns its subtype, e.g. "video/mp4; codecs=x" is cut at ';' to
     * "video/mp4" and gives "mp4". A value without exactly one '/' gives empty, and nothing is
     * trimmed.
     */
    static final Mapper<Token, Maybe<String>> subtypeExtractor = new Mapper<Token, Maybe<String>>() {
        public Maybe<String> apply(Token token) {
            String trimmedType = token.toString().split(";")[0];
            String[] splitType = trimmedType.split("/");
            if (splitType.length == 2) {
                return Maybe.some(splitType[1]);
            } else {
                return Maybe.empty();
            }
        }
    };

    private MediaConverter() {
    }

    /**
     * nodeParser receives the element's tag and its raw inner content and returns the parsed child
     * nodes; only the video and audio branches use it.
     */
    public static Maybe<EitherOfThree> convertElement(Element element, final BiMapper<HTML.Tag, String, List<TreeNode>> nodeParser) {
        if (EmbedElements.isVideo(element)) {
            return Maybe.some(EitherOfThree.ofSecond(buildDescriptor(element, MediaKind.VIDEO, nodeParser)));
        } else if (EmbedElements.isAudio(element)) {
            return Maybe.some(EitherOfThree.ofThird(buildDescriptor(element, MediaKind.AUDIO, nodeParser)));
        } else if (EmbedElements.isEmbed(element)) {
            final AttributeSet attributes = element.getAttributes();
            final Mapper<Object, Maybe<String>> lookup = StyleUtil.attributeLookup(attributes);
            final Maybe<String> url = lookup.apply("data-lorvoria-url");
            final Maybe<EmbedType> typeMaybe = lookup.apply("data-lorvoria-embed").flatMap(EmbedType.byName);
            final Maybe<FloatStyle> align = lookup.apply(CSS.Attribute.FLOAT).flatMap(FloatStyle.PARSER);
            // Missing flags default to no fixed size and to keeping the aspect ratio.
            final boolean specifySize = StyleUtil.getBooleanAttribute(attributes, "data-lorvoria-specify-size", false);
            final boolean keepAspectRatio = StyleUtil.getBooleanAttribute(attributes, "data-lorvoria-keep-aspect-ratio", true);


            // Details are built only from url and type together; a width or height that fails to
            // parse is reported at debug level through the class log.
            Maybe<EmbedDetails> map = Maybe.zip(url, typeMaybe, new BiMapper<String, EmbedType, EmbedDetails>() {
                public EmbedDetails apply(String url, EmbedType type) {
                    return EmbedDetails.create(
                            url,
                            lookup.apply("data-lorvoria-thumbnail"),
                            NumberParser.parseIntPipeline(lookup).apply("data-lorvoria-width").withError(
                                    "Invalid width attribute").reportErrors(com.lorvoria.apache.commons.logging.LogConsumers.debugLines(log)),
                            NumberParser.parseIntPipeline(lookup).apply("data-lorvoria-height").withError(
                                    "Invalid height attribute").reportErrors(com.lorvoria.apache.commons.logging.LogConsumers.debugLines(log)),
                            type,
                            specifySize,
                            keepAspectRatio,
                            align
                    );
                }
            });

            return map.map(EitherOfThree.fromEmbedDetails);
        } else {
            return Maybe.empty();
        }
    }

    private static MediaSource buildDescriptor(final Element element, final MediaKind kind, final BiMapper<HTML.Tag, String, List<TreeNode>> nodeParser) {
        final AttributeSet attributes = element.getAttributes();
        // controls is a boolean HTML attribute, so its presence alone turns controls on.
        final boolean controls = attributes.isDefined("controls");
        final Maybe<Token> poster = StyleUtil.getTypedAttribute(attributes, "poster");
        final Maybe<Token> width = StyleUtil.getTypedAttribute(attributes, HTML.Attribute.WIDTH);
        final Maybe<Token> height = StyleUtil.getTypedAttribute(attributes, HTML.Attribute.HEIGHT);
        final Maybe<Token> src = StyleUtil.getTypedAttribute(attributes, HTML.Attribute.SRC);
        final Maybe<Token> alignValue = StyleUtil.getTypedAttribute(attributes, CSS.Attribute.FLOAT);

        List<Object> enumeration = Enumerations.toList(attributes.getAttributeNames());
        // Every CSS property except float becomes a CSS attribute; float is read separately into
        // the alignment below.
        List<Object> cssProperties = Lists.filter(new Mapper<Object, Boolean>() {
            public Boolean apply(Object attrName) {
                return (attrName instanceof CSS.Attribute && attrName != CSS.Attribute.FLOAT);
            }
        }, enumeration);

        List<Attribute> cssAttributes = Lists.mapList(attributeLookup(attributes), cssProperties);
        final AttributeSet clone = attributes;
        // mapCssToStyle fills a fresh set from the element's attributes; the keys it produces,
        // less those filtered out below, become the extra class list.
        final MutableAttributeSet styleSet = new AttributeSetImpl();
        EditLiveWriter.mapCssToStyle(clone, styleSet);
        List<Object> htmlProperties = Enumerations.toList(styleSet.getAttributeNames());
        final List<Object> knownKeys = Arrays.asList(
                "controls",
                "poster",
                HTML.Attribute.WIDTH,
                HTML.Attribute.HEIGHT,
                HTML.Attribute.SRC,
                "eljcontent",
                HTML.Attribute.STYLE,
                AttributeSet.NameAttribute
        );

        // Keys handled elsewhere, tag entries and the editor's own keys (its cached resolved style)
        // are passed to the filter. Whatever the filter keeps becomes the extra class list.
        ClassList classes = ClassList.of(Lists.mapList(attributeLookup(styleSet), Lists.filter(EnumSupport.<Object>not(new Mapper<Object, Boolean>() {
            public Boolean apply(Object attr) {
                return attr instanceof HTML.Tag || knownKeys.contains(attr) || StyleUtil.isStyleAttribute(attr);
            }
        }), htmlProperties)));

        //read children
        List<TreeNode> children = nodeParser.apply(ElementUtils.getTag(element), (String) element.getAttributes().getAttribute("eljcontent"));
        // Two passes: first source children are taken out, then track children from the rest;
        // whatever remains is serialized back to markup.
        Pair<List<TreeNode>, List<TreeNode>> sourcePair = partition(sourceFilter, children);
        List<TreeNode> sources = sourcePair.first;
        Pair<List<TreeNode>, List<TreeNode>> trackSplit = partition(trackFilter, sourcePair.second);
        List<TreeNode> tracks = trackSplit.first;
        List<TreeNode> others = trackSplit.second;

        // Child sources come first and the element's own src, if present, is appended last with no
        // format. A source child without src is dropped, one without a usable type gets
        // Format.NONE, and its src and type attributes are left out of its extra attributes.
        List<Source> subSources = ListConcat.concat(Options.flattenToList(Lists.mapList(new Mapper<TreeNode, Maybe<Source>>() {
            public Maybe<Source> apply(TreeNode sourceNode) {
                final List<Attribute> sourceAttrs = Lists.filter(EnumSupport.not(new SourceTypeFilter()), sourceNode.attributes.getAttributes());
                final Format format = sourceNode.attributes.lookup(HTML.Attribute.TYPE).flatMap(subtypeExtractor).flatMap(Format.FROM_SUBTYPE).orValue(Format.NONE);
                return sourceNode.attributes.lookup(HTML.Attribute.SRC).map(new Mapper<Token, Source>() {
                    public Source apply(Token token) {
                        return Source.create(kind, format, token.toString(), ClassList.of(sourceAttrs));
                    }
                });
            }
        }, sources)),
                src.map(new Mapper<Token, Source>() {
                    public Source apply(Token token) {
                        return Source.create(kind, Format.NONE, token.toString(), ClassList.<Attribute>empty());
                    }
                }).toList()

        );

        // Each track keeps all of its attributes as its class list.
        List<ClassList> trackAttrs = Lists.mapList(new Mapper<TreeNode, ClassList>() {
            public ClassList apply(TreeNode node) {
                return ClassList.of(node.attributes.getAttributes());
            }
        }, tracks);

        String serialized = XmlSerializer.serializeAll(others);

        Maybe<FloatStyle> alignment = alignValue.flatMap(new Mapper<Token, Maybe<FloatStyle>>() {
            public Maybe<FloatStyle> apply(Token val) {
                return FloatStyle.PARSER.apply(val.toString());
            }
        });

        return MediaSource.create(kind, poster, width, height, controls, subSources, trackAttrs, serialized, alignment, cssAttributes, classes);
    }


    /**
     * Both key and value are turned into strings; callers only pass keys taken from the same set.
     */
    private static Mapper<Object, Attribute> attributeLookup(final AttributeSet attrs) {
        return new Mapper<Object, Attribute>() {
            public Attribute apply(Object token) {
                return Attribute.of(token.toString(), attrs.getAttribute(token).toString());
            }
        };
    }

    /**
     * One pass that keeps input order in both lists; each element goes to exactly one of them.
     */
    private static <T> Pair<List<T>, List<T>> partition(Mapper<T, Boolean> predicate, List<T> list) {
        List<T> matching = new ArrayList<T>();
        List<T> others = new ArrayList<T>();
        for (T elem : list) {
            if (predicate.apply(elem)) {
                matching.add(elem);
            } else {
                others.add(elem);
            }
        }

        return Pair.<List<T>, List<T>>of(matching, others);
    }
}
