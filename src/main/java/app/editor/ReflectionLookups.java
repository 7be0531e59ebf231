/*
 * Provides helpers for finding methods, fields and constructors, where the Class-based lookups
 * delegate to ClassLoaders. A missing class, member or constructor becomes a null return after a
 * debug message and a trace-level log of the exception, so callers must check for null.
 * invokeMethod behaves differently: it wraps access and invocation failures in a RuntimeException.
 */
package app.editor;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * reflection lookups that log failures at debug level and return null
 */
public final class ReflectionLookups {
    private static final Log logger = LogFactory.getLog(ReflectionLookups.class);

    private ReflectionLookups() {}

    public static Method findMethod(Class<?> classze, String methodName, Class<?>... methodSig) {
        try {
            return ClassLoaders.getMethod(classze, methodName, methodSig);
        } catch (NoSuchMethodException e) {
            logger.debug("Failed to find matching declared method " + methodName + " in class " + classze.getName() + ", " + e.getMessage());
            logger.trace(e);
            return null;
        }
    }

    public static Field findField(Class<?> classze, String fieldName) {
        try {
            return ClassLoaders.getField(classze, fieldName);
        } catch (NoSuchFieldException e) {
            logger.debug("Failed to find declared field '" + fieldName + "' in class " + classze.getName() + ", " + e.getMessage());
            logger.trace(e);
            return null;
        }
    }

    public static Constructor<?> findConstructor(String className, Class<?>... methodSig) {
        try {
            // getConstructor matches only a public constructor whose parameter types are exactly
            // those given.
            Constructor constructor = Class.forName(className).getConstructor(methodSig);
            constructor.setAccessible(true);
            return constructor;
        } catch (ClassNotFoundException e) {
            logger.debug("Unable to find class: " + className + ", " + e.getMessage());
            logger.trace(e);
        } catch (NoSuchMethodException e) {
            logger.debug("Unable to find matching constructor for class: " + className + ", " + e.getMessage());
            logger.trace(e);
        }

        return null;
    }

    public static Method findMethodByClassName(String className, String methodName, Class<?>... methodSig) {
        try {
            // Class.forName loads and initializes the class, so its static initializers run on the
            // first lookup.
            return findMethod(Class.forName(className), methodName, methodSig);
        } catch (ClassNotFoundException e) {
            logger.debug("Unable to find class: " + className + ", " + e.getMessage());
            logger.trace(e);
            return null;
        }
    }

    public static Object invokeMethod(Object obj, Method method, Object... args) {
        try {
            // Checked reflection failures are rethrown unchecked with the original as cause. For
            // an InvocationTargetException, the invoked method's own exception sits one level
            // deeper, as that wrapper's cause.
            return method.invoke(obj, args);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        } catch (InvocationTargetException e) {
            throw new RuntimeException(e);
        }
    }

}
