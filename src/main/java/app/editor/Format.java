package app.editor;

/**
 * The format of a media source, written as the subtype of its type attribute (video/mp4). NONE
 * stands for a source without a type attribute.
 */
public enum Format {
    NONE(""),
    MP4("mp4"),
    OGG("ogg"),
    WEBM("webm"),
    WAV("wav"),
    /**
     * MP3 is written with the subtype mpeg, as in audio/mpeg.
     */
    MP3("mpeg");

    private final String subtype;

    Format(String subtype) {
        this.subtype = subtype;
    }

    /**
     * The format named by a type's subtype, compared without case; empty for an unknown subtype.
     */
    public static final Mapper<String, Maybe<Format>> FROM_SUBTYPE = new Mapper<String, Maybe<Format>>() {
        public Maybe<Format> apply(String subtype) {
            for (Format format : values()) {
                // NONE is skipped, so an empty subtype is unknown rather than NONE. A null subtype
                // matches nothing.
                if (format != NONE && format.subtype.equalsIgnoreCase(subtype)) return Maybe.some(format);
            }
            return Maybe.empty();
        }
    };

    @Override
    public String toString() {
        // Gives the subtype, empty for NONE, not the constant's name.
        return subtype;
    }
}
