package app.editor;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * Looks up members that Swing keeps to itself: a field as a Maybe, empty when it cannot be had; a
 * method as for Reflection2, null when it cannot be had.
 */
public final class ReflectionUtil {

    private ReflectionUtil() {
    }

    public static Maybe<Field> findField(Class<?> type, String name) {
        return Maybe.ofNullable(Reflection2.findField(type, name));
    }

    public static Method findMethod(Class<?> type, String name, Class<?>... parameterTypes) {
        return Reflection2.findMethod(type, name, parameterTypes);
    }
}
