/*
 * Immutable key pairing a name with a color, equal and hashed on both, and printed as its name
 * alone.
 */
package app.editor;

import java.awt.Color;

public final class StyleKey {
    private final String name;
    private final Color color;

    private StyleKey(String name, Color color) {
        this.name = name;
        this.color = color;
    }
    
    public static StyleKey of(String key, Color color) { 
        return new StyleKey(key, color);
    }

    /**
     * Two keys are equal when both their names and their colors are equal.
     */
    @Override
    public final boolean equals(Object o) {
        if (o instanceof StyleKey) {
            StyleKey skO = (StyleKey)o;
            return name.equals(skO.name) && color.equals(skO.color);
        } 
        
        return false;
    }
    
    @Override
    public final int hashCode() {
        // Both name and color must be non-null, since equals and hashCode dereference them and of
        // does not check.
        return 31 * name.hashCode() + color.hashCode();
    }

    @Override
    public final String toString() {
        return name;
    }
}
