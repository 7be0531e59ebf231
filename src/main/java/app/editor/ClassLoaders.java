/*
 * Looks up declared methods, fields and constructors by reflection and marks each one accessible
 * before returning it, so private members can be called or read. The overloads taking a class name
 * resolve it with Class.forName and then do the same lookup. findMethod and findField catch the
 * lookup's not-found exception and return an empty Maybe instead of throwing.
 */
package app.editor;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

public final class ClassLoaders {
  public static Method getMethod(Class<?> clazz, String methodName, Class<?>... parameterTypes) throws NoSuchMethodException {
    // getDeclaredMethod sees only members declared on this exact class, so an inherited method
    // throws NoSuchMethodException here.
    Method method = clazz.getDeclaredMethod(methodName, parameterTypes);
    method.setAccessible(true);
    return method;
  }

  public static Field getField(Class<?> clazz, String fieldName) throws NoSuchFieldException {
    Field field = clazz.getDeclaredField(fieldName);
    field.setAccessible(true);
    return field;
  }

  public static Constructor<?> getConstructor(String className, Class<?>... parameterTypes) throws ClassNotFoundException, NoSuchMethodException {
    Class<?> clazz = Class.forName(className);
    Constructor<?> constructor = clazz.getDeclaredConstructor(parameterTypes);
    constructor.setAccessible(true);
    return constructor;
  }

  public static Method getMethod(String className, String methodName, Class<?>... parameterTypes) throws ClassNotFoundException, NoSuchMethodException {
    Class<?> clazz = Class.forName(className);
    return getMethod(clazz, methodName, parameterTypes);
  }

  public static Maybe<Method> findMethod(Class<?> clazz, String methodName, Class<?>... parameterTypes) {
    try {
      return Maybe.some(getMethod(clazz, methodName, parameterTypes));
    } catch (NoSuchMethodException e) {
      return Maybe.empty();
    }
  }

  public static Maybe<Field> findField(Class<?> clazz, String fieldName) {
    try {
      return Maybe.some(getField(clazz, fieldName));
    } catch (NoSuchFieldException e) {
      return Maybe.empty();
    }
  }
}
