/*
 * A three-way sum type in which a value is left, right, or wraps a payload, and match calls
 * exactly one of its three mappers and returns that result. left() and right() return shared
 * singletons cast to the requested type, and the private constructor limits subclasses to the
 * anonymous ones declared here.
 */
package app.editor;

@SuppressWarnings("unchecked")
public abstract class Choice<A> {

    public abstract <T> T match(Mapper<Unit, T> onLeft, Mapper<Unit, T> onRight, Mapper<A, T> onValue);

    private static final Choice<?> LEFT = new Choice<Object>() {
        @Override
        public final <T> T match(Mapper<Unit, T> onLeft, Mapper<Unit, T> onRight, Mapper<Object, T> onValue) {
            return onLeft.apply(Unit.INSTANCE);
        }
    };

    private static final Choice<?> RIGHT = new Choice<Object>() {
        @Override
        public final <T> T match(Mapper<Unit, T> onLeft, Mapper<Unit, T> onRight, Mapper<Object, T> onValue) {
            return onRight.apply(Unit.INSTANCE);
        }
    };

    private Choice() {}

    public static <A> Choice<A> left() {
        return (Choice<A>) LEFT;
    }

    public static <A> Choice<A> right() {
        return (Choice<A>) RIGHT;
    }

    /**
     * Wraps any value, null included, and passes it unchanged to onValue.
     */
    public static <A> Choice<A> of(final A a) {
        return new Choice<A>() {
            @Override
            public final <T> T match(Mapper<Unit, T> onLeft, Mapper<Unit, T> onRight, Mapper<A, T> onValue) {
                return onValue.apply(a);
            }
        };
    }
}
