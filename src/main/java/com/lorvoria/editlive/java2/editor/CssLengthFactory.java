package com.lorvoria.editlive.java2.editor;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;

import javax.swing.text.html.CSS;

/**
 * Makes the length values the style sheet keeps for widths and heights (CSS.LengthValue, which is
 * not public) for the lengths RuleSource reads itself, such as ems: the number is the span, the
 * text is what is written back.
 */
final class CssLengthFactory {

    private CssLengthFactory() {
    }

    static Object createLengthValue(float span, String text) throws ReflectiveOperationException {
        Class<?> lengthValueClass = null;
        // The class is not public, so it is found by its name; if several match, the last one is
        // used.
        for (Class<?> c : CSS.class.getDeclaredClasses()) {
            if (c.getName().endsWith("$LengthValue")) {
                lengthValueClass = c;
            }
        }
        if (lengthValueClass == null) {
            throw new ClassNotFoundException("CSS.LengthValue");
        }
        // Needs a no-argument constructor. Reflective failures reach the caller as
        // ReflectiveOperationException.
        Constructor<?> constructor = lengthValueClass.getDeclaredConstructor();
        constructor.setAccessible(true);
        Object value = constructor.newInstance();
        Field spanField = lengthValueClass.getDeclaredField("span");
        spanField.setAccessible(true);
        spanField.setFloat(value, span);
        // The text is kept in a field of the superclass, not of LengthValue itself.
        Field textField = lengthValueClass.getSuperclass().getDeclaredField("svalue");
        textField.setAccessible(true);
        textField.set(value, text);
        return value;
    }
}
