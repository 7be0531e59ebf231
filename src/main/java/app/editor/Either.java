package app.editor;

/**
 * Holds either a left value or a right value. By custom the left holds the failure and the right
 * the result. The private constructor limits it to the two variants made by left and right.
 */
public abstract class Either<L, R> {

    private Either() {}

    public abstract <T> T fold(Mapper<L, T> ifLeft, Mapper<R, T> ifRight);

    public static <L, R> Either<L, R> left(final L value) {
        return new Either<L, R>() {
            @Override
            public <T> T fold(Mapper<L, T> ifLeft, Mapper<R, T> ifRight) {
                return ifLeft.apply(value);
            }
        };
    }

    public static <L, R> Either<L, R> right(final R value) {
        return new Either<L, R>() {
            @Override
            public <T> T fold(Mapper<L, T> ifLeft, Mapper<R, T> ifRight) {
                return ifRight.apply(value);
            }
        };
    }

    public static <L, R> Mapper<L, Either<L, R>> leftFactory() {
        return new Mapper<L, Either<L, R>>() {
            public Either<L, R> apply(L value) {
                return left(value);
            }
        };
    }

    public static <L, R> Mapper<R, Either<L, R>> rightFactory() {
        return new Mapper<R, Either<L, R>>() {
            public Either<L, R> apply(R value) {
                return right(value);
            }
        };
    }
}
