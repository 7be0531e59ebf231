/*
 * Turns a size string or an attribute map into a SizeSpec: tagged 2 with number and unit split
 * apart when a value is present, 1 when the default attribute equals "true", and 0 with "px"
 * otherwise.
 */
package app.editor;

import java.util.Map;

public final class SizeSpecParser {
    public static SizeSpec parse(final String value) {
        if (isPresent(value)) {
            final String units = StringUtils.extractUnit(value);
            final String strippedValue = StringUtils.removeSuffix(value, units);
            return new SizeSpec(2, strippedValue, units);
        } else {
            return defaultSpec();
        }
    }

    private static SizeSpec defaultSpec() {
        return new SizeSpec(0, "", "px");
    }

    public static SizeSpec parse(final Map<Object, Object> attributes, final String defaultAttr, final String valueAttr) {
        if ("true".equals(attributes.get(defaultAttr))) {
            return new SizeSpec(1, "", "px");
        }
        final Object attribute = attributes.get(valueAttr);
        if (isPresent(attribute)) {
            return parse(attribute.toString());
        } else {
            return defaultSpec();
        }
    }

    private static boolean isPresent(final Object attribute) {
        // Only null and the empty string count as absent; a string of spaces counts as present.
        return !(null == attribute || "".equals(attribute));
    }
}
