/*
 * Holds everything needed to write a video or audio element: kind, poster, size tokens, controls
 * flag, sources, tracks, extra inner HTML, float style, plain attributes and CSS classes. toHtml
 * builds two attribute lists, one from the optional attributes and class pairs and one from the
 * plain attributes plus float style, and passes both with the inner markup to HtmlWriter.element;
 * toString delegates to toHtml. The static Mapper constants each read one field, and SourceForm
 * uses several of them to pull values out of an optional MediaSource.
 */
package app.editor;

import java.util.Arrays;
import java.util.List;

import javax.swing.text.html.CSS;
import javax.swing.text.html.HTML;

public final class MediaSource {
    /**
     * Chooses the element tag that toHtml writes.
     */
    private final MediaKind kind;
    public final Maybe<Token> poster;
    public final Maybe<Token> width;
    public final Maybe<Token> height;
    public final boolean controls;
    public final List<Source> sources;
    /**
     * Each ClassList becomes one track element whose attribute text is that list's toString.
     */
    public final List<ClassList> tracks;
    /**
     * Appended after the source and track markup exactly as given.
     */
    public final String extraHtml;
    public final Maybe<FloatStyle> styles;
    /**
     * Written as name/value pairs, followed by the float style pair if there is one.
     */
    private final List<Attribute> attributes;
    /**
     * Its pairs come after the optional attributes in toHtml's first list.
     */
    private final ClassList cssClasses;

    private MediaSource(MediaKind kind, Maybe<Token> poster, Maybe<Token> width, Maybe<Token> height, Boolean bool,
            List<Source> sources, List<ClassList> tracks, String extraHtml, Maybe<FloatStyle> styles,
            List<Attribute> attributes, ClassList cssClasses) {
        this.kind = kind;
        this.poster = poster;
        this.width = width;
        this.height = height;
        // The Boolean is unboxed here, so a null argument throws NullPointerException.
        this.controls = bool.booleanValue();
        this.sources = sources;
        this.tracks = tracks;
        this.extraHtml = extraHtml;
        this.styles = styles;
        this.attributes = attributes;
        this.cssClasses = cssClasses;
    }

    public static MediaSource create(MediaKind kind, Maybe<Token> poster, Maybe<Token> width, Maybe<Token> height,
            Boolean bool, List<Source> sources,
            List<ClassList> tracks, String extraHtml, Maybe<FloatStyle> styles, List<Attribute> attributes,
            ClassList cssClasses) {
        return new MediaSource(kind, poster, width, height, bool, sources, tracks, extraHtml, styles, attributes,
                cssClasses);
    }

    public String toHtml() {
        // The order of this list is the order of the output pairs: controls (only when the flag is
        // set), poster, width, then height. Each one is a Maybe that is present only when its
        // value is.
        List optionals = Arrays.asList(Maybe.ofIf(Pair.of("controls", "controls"), this.controls),
                this.poster.map(new Mapper() {
                    @Override
                    public Object apply(Object t) {
                        Token url = (Token) t;
                        return Pair.of("poster", url.toString());
                    }
                }), attributeOf(this.width, HTML.Attribute.WIDTH), attributeOf(this.height, HTML.Attribute.HEIGHT));
        // Example: with controls set, no poster, width 640 and no height, the list is the controls
        // and width pairs, in that order, followed by the CSS class pairs.
        List attributeMap = ListConcat.concat(Options.flattenToList(optionals), this.cssClasses.toPairs());
        Maybe styleList = this.styles.map(new Mapper() {
            @Override
            public Object apply(Object t) {
                FloatStyle s = (FloatStyle) t;
                // The style becomes one pair keyed by the CSS float property name, with the
                // FloatStyle's value.
                return Pair.of(CSS.Attribute.FLOAT.toString(), s.value());
            }
        });
        List map = Lists.mapList(new Mapper() {
            @Override
            public Object apply(Object t) {
                Attribute attr = (Attribute) t;
                return Pair.of(attr.name, attr.value);
            }
        }, this.attributes);
        List allAttributes = map;
        // The float pair, when present, goes after every plain attribute pair.
        allAttributes.addAll(styleList.toList());
        HTML.Tag tag = this.kind.tag;
        List trackTags = Lists.mapList(new Mapper() {
            @Override
            public Object apply(Object t) {
                ClassList list = (ClassList) t;
                return "<track " + list + "/>";
            }
        }, this.tracks);
        // Inner HTML is every source's element from Source.toString, then every track element,
        // then extraHtml, all joined with no separator.
        String innerHtml = Strings.joinWith("", this.sources) + Strings.joinWith("", trackTags) + this.extraHtml;
        return HtmlWriter.element(tag, attributeMap, allAttributes, innerHtml);
    }

    /**
     * Maps a present token to a pair named after the HTML attribute, for example width and 640. An
     * absent token stays absent.
     */
    private static Maybe<Pair<String, String>> attributeOf(Maybe<Token> value, final HTML.Attribute attr) {
        return value.map(new Mapper() {
            @Override
            public Object apply(Object t) {
                Token k = (Token) t;
                return Pair.of(attr.toString(), k.toString());
            }
        });
    }

    public boolean hasWidth() {
        return this.width.isEmpty();
    }

    public boolean hasHeight() {
        return this.height.isEmpty();
    }

    public boolean isPlayable() {
        // An empty list counts as not playable, even though the loop below would find no failing
        // source.
        if (this.sources.isEmpty()) {
            return false;
        }
        // A single source with an empty src makes the whole result false.
        for (Source src : this.sources) {
            if (!src.hasSource()) {
                return false;
            }
        }
        return true;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        // Every field takes part: kind and controls by ==, all others by equals.
        MediaSource that = (MediaSource) obj;
        // Poster is compared here as well.
        return (this.kind == that.kind) && this.poster.equals(that.poster)
                && this.width.equals(that.width)
                && this.height.equals(that.height)
                && this.controls == that.controls
                && this.sources.equals(that.sources)
                && this.tracks.equals(that.tracks)
                && this.extraHtml.equals(that.extraHtml)
                && this.styles.equals(that.styles)
                && this.attributes.equals(that.attributes)
                && this.cssClasses.equals(that.cssClasses);
    }

    @Override
    public String toString() {
        return toHtml();
    }

    /**
     * Like the mappers below, this one reads a single field from a MediaSource.
     */
    public static final Mapper<MediaSource, String> TO_HTML = new Mapper() {
        @Override
        public Object apply(Object t) {
            MediaSource src = (MediaSource) t;
            return src.toHtml();
        }
    };
    public static final Mapper<MediaSource, List<Source>> SOURCES_OF = new Mapper() {
        @Override
        public Object apply(Object t) {
            MediaSource src = (MediaSource) t;
            return src.sources;
        }
    };
    public static final Mapper<MediaSource, String> EXTRA_OF = new Mapper() {
        @Override
        public Object apply(Object t) {
            MediaSource src = (MediaSource) t;
            return src.extraHtml;
        }
    };
    public static final Mapper<MediaSource, Maybe<Token>> POSTER_OF = new Mapper() {
        @Override
        public Object apply(Object t) {
            MediaSource src = (MediaSource) t;
            return src.poster;
        }
    };
    public static final Mapper<MediaSource, Maybe<Token>> WIDTH_OF = new Mapper() {
        @Override
        public Object apply(Object t) {
            MediaSource src = (MediaSource) t;
            return src.width;
        }
    };
    public static final Mapper<MediaSource, Maybe<Token>> HEIGHT_OF = new Mapper() {
        @Override
        public Object apply(Object t) {
            MediaSource src = (MediaSource) t;
            return src.height;
        }
    };
    public static final Mapper<MediaSource, List<ClassList>> TRACKS_OF = new Mapper() {
        @Override
        public Object apply(Object t) {
            MediaSource src = (MediaSource) t;
            return src.tracks;
        }
    };
    public static final Mapper<MediaSource, Boolean> CONTROLS_OF = new Mapper() {
        @Override
        public Object apply(Object t) {
            MediaSource src = (MediaSource) t;
            // Boxed because a Mapper returns an Object. SourceForm unboxes it after mapOr.
            return Boolean.valueOf(src.controls);
        }
    };
    public static final Mapper<MediaSource, ClassList> CSS_CLASSES_OF = new Mapper() {
        @Override
        public Object apply(Object t) {
            MediaSource src = (MediaSource) t;
            return src.cssClasses;
        }
    };
    public static final Mapper<MediaSource, List<Attribute>> ATTRIBUTES_OF = new Mapper() {
        @Override
        public Object apply(Object t) {
            MediaSource src = (MediaSource) t;
            return src.attributes;
        }
    };
}
