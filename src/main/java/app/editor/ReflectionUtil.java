package app.editor;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * Looks up members that Swing keeps to itself, each as a Maybe that is empty when the member
 * cannot be had.
 */
public final class ReflectionUtil {

    private ReflectionUtil() {
    }

    public static Maybe<Field> findField(Class<?> type, String name) {
        // The null-returning lookups still log their failures before the result is wrapped.
        return Maybe.ofNullable(ReflectionLookups.findField(type, name));
    }

    public static Maybe<Method> findMethod(Class<?> type, String name, Class<?>... parameterTypes) {
        // An empty result means findMethod found no match and logged why.
        return Maybe.ofNullable(ReflectionLookups.findMethod(type, name, parameterTypes));
    }
}
