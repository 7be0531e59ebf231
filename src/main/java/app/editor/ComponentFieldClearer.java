/*
 * Drops the references held in an object's own fields so the objects they point to can be garbage
 * collected. It walks the object's class and then each superclass, stopping at the first class
 * whose name contains javax.swing or JFCTestCase. In every class it passes, it nulls each eligible
 * instance field, disposing any Window stored there first. State declared by Swing classes is
 * never touched. Access failures are logged at debug level and the walk goes on.
 */
package app.editor;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;

import java.awt.Window;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Collections;
import java.util.List;

public final class ComponentFieldClearer {
    private static final Log logger = LogFactory.getLog(ComponentFieldClearer.class);
    /**
     * this$0 is the name Java gives the hidden field that links an inner-class instance to its
     * outer instance, and it is kept so the outer object is not cut off.
     */
    private static List<String> preservedFieldNames = Collections.singletonList("this$0");

    private ComponentFieldClearer() {}

    public static void clearFields(Object obj) {
        String className;
        // walks up the hierarchy until the first Swing or test case class
        for (Class clazz = obj.getClass(); clazz != null
                && !(className = clazz.getName()).contains("javax.swing") && !className.contains("JFCTestCase"); clazz = clazz.getSuperclass()) {
            // getDeclaredFields also returns private fields, which is why handleField calls
            // setAccessible before reading or writing them.
            for (Field field : clazz.getDeclaredFields()) {
                handleField(obj, clazz, field);
            }
        }
    }

    /**
     * set variable to null, disposing it first if it is a window
     */
    private static void handleField(Object obj, Class clazz, Field field) {
        final String name;
        if (!(!field.getType().isPrimitive() && !Modifier.isFinal(field.getModifiers()) && !Modifier.isStatic(field.getModifiers())
                && !preservedFieldNames.contains(name = field.getName()))) {
            // skip primitives, final fields, static fields and the reference to the enclosing instance
            return;
        }

        if (Modifier.isFinal(field.getModifiers())) {
            String message = new StringBuilder("Cannot clear variable ").append(field.getName()).append(" of class ")
                                                                          .append(clazz).append(": declared final but not static").toString();
            logger.error(message);
        } else {
            try {
                field.setAccessible(true);
                Object fieldObj = field.get(obj);
                // A window held in the field is disposed before the reference is dropped, so its
                // native screen resources are released too.
                if (fieldObj instanceof Window) {
                    ((Window)fieldObj).dispose();
                }

                field.set(obj, null);
            } catch (IllegalAccessException e) {
                String message = new StringBuilder("Cannot clear variable ").append(field.getName()).append(" of class ")
                                                                              .append(clazz.getName()).append(", access denied").toString();
                logger.debug(message);
            }
        }
    }

}
