/*
 * Applies the user's debug_level preference from the editor registry to the shared log level,
 * unless the current level is trace or tests. It reads the property, compares it with
 * LogRegistry's current level, and calls LogFactory.setLevel only when the labels differ, ignoring
 * case. Any exception is printed to standard error and not rethrown.
 */
package com.lorvoria.apache.commons.logging;

import com.lorvoria.editlive.common.EditorController;

public final class DebugLevelLoader {

    public static void loadDebugLevel() {
        try {
            final String levelString = EditorController.getRegistry().getProperty("debug_level");
            if (levelString != null && !levelString.isEmpty()) {
                final LogLevel currentLevel = LogRegistry.getLevel();
                switch(currentLevel) {
                    case LOG_LEVEL_TRACE:
                        System.err.println(
                                "User debug level preference is " + levelString + 
                                ", ignoring due to existing trace level");
                        return;
                    // At the tests level the method returns without printing anything and leaves
                    // the level untouched.
                    case LOG_LEVEL_TESTS:
                        return;
                    default:
                        // An unrecognised string still reaches setLevel, where LogLevel.fromString
                        // falls back to LogLevel.defaultLevel, which is off.
                        if (LogRegistry.getLevel().label().equalsIgnoreCase(levelString) == false) {
                            System.err.println("Debug level overridden by user preference, setting to " + levelString);
                            LogFactory.setLevel(levelString);
                        }
                        return;
                }
            }
        } catch (Exception exception) {
            System.err.println("Failed to load debug level from registry.");
            exception.printStackTrace();
        }
    }
}
