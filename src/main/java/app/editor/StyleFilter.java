package app.editor;

import javax.swing.text.Style;

/**
 * Which of the style sheet's styles the style lists offer, as the configuration's
 * wysiwygeditor.stylesVisibility setting names it: "all" (the default) or "public", which
 * leaves out the private styles, those whose class name begins with an underscore.
 */
public enum StyleFilter {
    ALL {
        @Override
        public boolean accept(Style style) {
            return true;
        }
    },
    PUBLIC {
        @Override
        public boolean accept(Style style) {
            String name = style.getName();
            // A name without a dot is tested whole, because lastIndexOf gives -1 and the substring
            // starts at 0.
            return !name.substring(name.lastIndexOf('.') + 1).startsWith("_");
        }
    };

    public abstract boolean accept(Style style);

    /** The filter the setting names; ALL when it is unset or names no filter. */
    public static StyleFilter fromName(String setting) {
        // Matching ignores case. A null setting equals no name, so it falls through to ALL.
        for (StyleFilter filter : values()) {
            if (filter.name().equalsIgnoreCase(setting)) {
                return filter;
            }
        }
        return ALL;
    }
}
