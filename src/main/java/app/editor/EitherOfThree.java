/*
 * Holds exactly one of three values, embed details or one of two media sources, and exposes it
 * only through fold, which applies the single mapper for the case chosen at construction. The
 * private constructor limits the cases to the three factories here.
 */
package app.editor;

public abstract class EitherOfThree {
    private EitherOfThree() {}

    public static EitherOfThree ofFirst(final EmbedDetails first) {
        return new EitherOfThree(){
            public <T> T fold(final Mapper<EmbedDetails, T> onFirst,
                              final Mapper<MediaSource, T> onSecond,
                              final Mapper<MediaSource, T> onThird) {
                return onFirst.apply(first);
            }
        };
    }
    public static EitherOfThree ofSecond(final MediaSource second) {
        return new EitherOfThree(){
            public <T> T fold(final Mapper<EmbedDetails, T> onFirst,
                              final Mapper<MediaSource, T> onSecond,
                              final Mapper<MediaSource, T> onThird) {
                return onSecond.apply(second);
            }
        };
    }
    public static EitherOfThree ofThird(final MediaSource third) {
        return new EitherOfThree(){
            public <T> T fold(final Mapper<EmbedDetails, T> onFirst,
                              final Mapper<MediaSource, T> onSecond,
                              final Mapper<MediaSource, T> onThird) {
                return onThird.apply(third);
            }
        };
    }

    /**
     * The two MediaSource slots share a type, so the case is fixed by which mapper position
     * receives the value, not by the value itself.
     */
    public abstract <T> T fold(final Mapper<EmbedDetails, T> onFirst,
                               final Mapper<MediaSource, T> onSecond,
                               final Mapper<MediaSource, T> onThird);

    /**
     * Lifts embed details into the first case wherever a Mapper is expected.
     */
    public static final Mapper<EmbedDetails, EitherOfThree> fromEmbedDetails =  new Mapper<EmbedDetails, EitherOfThree>() {
        public final EitherOfThree apply(final EmbedDetails embedDetails) { return EitherOfThree.ofFirst(embedDetails); }
    };

}
