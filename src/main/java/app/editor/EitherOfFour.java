/*
 * Holds exactly one of four values, two strings and two media sources, and gives access only
 * through fold, which runs just the mapper matching the factory that built the value. The private
 * constructor limits subclasses to the anonymous ones made here, so fold only ever sees these four
 * cases. getValue and asString reduce any case to a string, passing strings through and rendering
 * media sources as HTML.
 */
package app.editor;

public abstract class EitherOfFour {
    private EitherOfFour() {}

    public static EitherOfFour ofFirst(final String first) {
        return new EitherOfFour() {
            public <T> T fold(final Mapper<String, T> onFirst,
                              final Mapper<String, T> onSecond,
                              final Mapper<MediaSource, T> onThird,
                              final Mapper<MediaSource, T> onFourth) {
                return onFirst.apply(first);
            }
        };
    }

    public static EitherOfFour ofSecond(final String second) {
        return new EitherOfFour() {
            public <T> T fold(final Mapper<String, T> onFirst,
                              final Mapper<String, T> onSecond,
                              final Mapper<MediaSource, T> onThird,
                              final Mapper<MediaSource, T> onFourth) {
                return onSecond.apply(second);
            }
        };
    }

    public static EitherOfFour ofThird(final MediaSource third) {
        return new EitherOfFour() {
            public <T> T fold(final Mapper<String, T> onFirst,
                              final Mapper<String, T> onSecond,
                              final Mapper<MediaSource, T> onThird,
                              final Mapper<MediaSource, T> onFourth) {
                return onThird.apply(third);
            }
        };
    }

    public static EitherOfFour ofFourth(final MediaSource fourth) {
        return new EitherOfFour() {
            public <T> T fold(final Mapper<String, T> onFirst,
                              final Mapper<String, T> onSecond,
                              final Mapper<MediaSource, T> onThird,
                              final Mapper<MediaSource, T> onFourth) {
                return onFourth.apply(fourth);
            }
        };
    }

    /**
     * Each implementation calls one mapper and ignores the other three; the two String slots and
     * the two MediaSource slots are told apart only by position, so argument order matters.
     */
    public abstract <T> T fold(final Mapper<String, T> onFirst,
                               final Mapper<String, T> onSecond,
                               final Mapper<MediaSource, T> onThird,
                               final Mapper<MediaSource, T> onFourth);

    /**
     * Example: ofThird(src).getValue() applies MediaSource.TO_HTML to src, while ofFirst("x")
     * returns "x" unchanged.
     */
    public final String getValue() {
        return fold(Functions.<String>identity(), Functions.<String>identity(),
                    MediaSource.TO_HTML, MediaSource.TO_HTML);
    }

    public static final Mapper<EitherOfFour, String> asString = new Mapper<EitherOfFour, String>(){
        public String apply(final EitherOfFour model) { return model.getValue(); }
    };

}
