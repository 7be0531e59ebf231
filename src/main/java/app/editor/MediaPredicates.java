/*
 * Boolean mappers used to check media input. valid hands EitherOfFour.fold four mappers in order:
 * NonEmptyString twice, then playable, then hasTracks. hasTracks is just isPlayable, which is true
 * when there is at least one source and every source has a non-empty src.
 */
package app.editor;

public final class MediaPredicates {
    public static final Mapper<MediaSource, Boolean> playable = new Mapper() {

        @Override
        public Object apply(Object t) {
            MediaSource src = (MediaSource) t;
            return !src.hasWidth() && !src.hasHeight() && src.isPlayable();
        }
    };
    public static final Mapper<MediaSource, Boolean> hasTracks = new Mapper() {
        @Override
        public Object apply(Object t) {
            MediaSource src = (MediaSource) t;
            return src.isPlayable();
        }
    };

    public static final Mapper<EitherOfFour, Boolean> valid = new Mapper() {
        @Override
        public Object apply(Object t) {
            EitherOfFour eit = (EitherOfFour) t;
            NonEmptyString nonEmpty = new NonEmptyString();
            return eit.fold(nonEmpty, nonEmpty, playable, hasTracks);
        }
    };
}
