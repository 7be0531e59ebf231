/*
 * Represents a CSS length as a float, a percentage flag and optional source text, with percentages
 * kept as fractions (50% is 0.5). parse accepts objects of the nested CSS class ending in
 * LengthValue, whose percentage and span fields are located once by reflection in the static
 * initializer, as well as any object whose text is a number or a CSS length. ParsedLength converts
 * absolute units to points. resolve scales a percentage by a parent value, and add sums two
 * lengths of the same kind into a new instance.
 */
package app.editor;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

import javax.swing.text.html.CSS;

public class CssLengthValue {

    private static final Log log = LogFactory.getLog(CssLengthValue.class);
    private static final Class<?> lengthValueClass;
    private static final Field percentageField;
    private static final Field spanField;

    static {

        // Picks the first nested class of CSS whose name ends in LengthValue; if none matches, the
        // class and both fields stay null and parse falls back to text.
        Class<?> cssClass = null;
        // find the LengthValue class
        for (Class<?>c : CSS.class.getDeclaredClasses()) {
            if (c.getName().endsWith("LengthValue")) {
                cssClass = c;
                break;
            }
        }
        if (cssClass == null) {
            log.error("Failed to find CSS.LengthValue class");
        }
        lengthValueClass = cssClass;

        // Must run after lengthValueClass is assigned, because getField reads it.
        percentageField = getField("percentage");
        spanField = getField("span");
    }

    private static Field getField(String name) {
        return (lengthValueClass == null ? null : ReflectionLookups.findField(lengthValueClass, name));
    }
    private boolean percent;
    private float value;
    private String text;

    public CssLengthValue(boolean percent, float value, String text) {
        this.percent = percent;
        this.value = value;
        this.text = text;
    }

    public final float getValue() {
        return resolve(0.0f);
    }

    /**
     * A percentage is a fraction of parentValue, so 0.5 resolves against 200 to 100; any other
     * length ignores parentValue. getValue passes 0, so a percentage yields 0 there.
     */
    public final float resolve(float parentValue) {
        if (percent) {
            return value * parentValue;
        } else {
            return value;
        }
    }

    /**
     * When both are percentages or both are not, returns a new length with the summed value and no
     * text, e.g. 10 plus "5px" gives 15.0; a mismatch or unparsable input returns this unchanged.
     */
    public final CssLengthValue add(Object other) {
        CssLengthValue newOtherLength = parse(other);
        if (newOtherLength != null) {
            if (this.percent == newOtherLength.percent) {
                return new CssLengthValue(percent, this.value + newOtherLength.value, null);
            } else {
                log.debug("Mismatch of percentages.");
            }
        } else {
            log.debug("Failed to parse: " + other);
        }

        return this;
    }

    @Override
    public String toString() {
        // Without source text the value is formatted: a percentage is multiplied by 100 and
        // truncated, so 0.125 prints as "12%".
        if (text == null) {
            if (percent) {
                return ((int) (value * 100)) + "%";
            } else {
                return String.valueOf(value);
            }
        }

        return text;
    }

    public final boolean isPercent() {
        return percent;
    }

    public static CssLengthValue parse(Object value) {
        if (value == null) return null;
        return parseRaw(value);
    }

    private static CssLengthValue parseRaw(Object value) {

        // Matched by exact class; reflection errors, including fields that were not located, are
        // logged and the value is then parsed from its toString text.
        if (value.getClass() == lengthValueClass) {
            try {
                boolean b = (Boolean) percentageField.get(value);
                float f = (Float) spanField.get(value);
                return new CssLengthValue(b, f, value.toString());
            } catch (Exception e) {
                log.debug("Failed to use reflection to get length value.", e);
            }
        }

        String s = value.toString();

        // A bare number, or one whose "px" suffix is dropped, is taken with no unit scaling:
        // "12px" gives 12.0, not the converted value ParsedLength would produce.
        try {
            float f = Float.valueOf(StringUtils.removeSuffix(s, "px"));
            return new CssLengthValue(false, f, s);
        } catch (NumberFormatException nfe) {
            // fall back to the general length parser below
        }

        ParsedLength length = new ParsedLength(s);
        // Only point and percent results are kept; em, ex, larger, smaller and invalid text give
        // null.
        switch (length.type) {
            case ParsedLength.LENGTH_IN_POINTS: {
                // Can't have negative length;
                length.number = Math.max(0, length.number);
                return new CssLengthValue(false, length.number, s);
            }
            case ParsedLength.LENGTH_IN_PERCENT: {
                //0% <= percentage <= 100%
                length.number = Math.max(0, Math.min(1, length.number));
                return new CssLengthValue(true, length.number, s);
            }
            default:
        }

        return null;
    }

    static final class ParsedLength {

        static final short LENGTH_IN_POINTS = 0;
        static final short LENGTH_IN_PERCENT = 1;
        static final short LENGTH_IN_NONDIM = 2;
        static final short LENGTH_IN_EM = 3;
        static final short LENGTH_IN_INVALID = 10;
        private static Map<String, Float> unitFactors;

        static {
            unitFactors = new HashMap<String, Float>(6);
            // 1pt = 0.353 mm =  0.013 in
            unitFactors.put("pt", 1.0f);
            unitFactors.put("px", 1.3f);
            unitFactors.put("mm", 2.83464f);
            unitFactors.put("cm", 28.3464f);
            // 1 pica = 12 points
            unitFactors.put("pc", 12.0f);
            // 1 inch = 72 points
            unitFactors.put("in", 72.0f);
        }
        short type;
        float number;

        /**
         * Parses a CSS length into a number and one of the LENGTH_IN_* types.
         * Absolute units are converted to points.
         *
         * @param length the CSS length text
         */
        private ParsedLength(String length) {
            this.type = LENGTH_IN_INVALID;
            this.number = 0.0f;
            int nlen = length.length();

            // Does length end with a '%' sign?
            if (nlen > 0 && length.charAt(nlen - 1) == '%') {
                try {
                    this.number = Float.valueOf(length.substring(0, nlen - 1)) / 100f;
                    this.type = LENGTH_IN_PERCENT;
                } catch (NumberFormatException ex) {
                    if (log.isTraceEnabled()) {
                        log.trace("Failed to parse length value: " + ex.getMessage());
                    }
                }
            }

            // What is the units suffix:
            if (nlen >= 2) {
                Float unitScale;
                // The last two characters select the unit: "2in" becomes 2 × 72 = 144 points and
                // "1cm" becomes 28.3464.
                String unitSuffix = length.substring(nlen - 2, nlen);

                if ((unitScale = unitFactors.get(unitSuffix)) != null) {
                    try {
                        this.number = Float.valueOf(length.substring(0, nlen - 2))
                                * unitScale.floatValue();
                        this.type = LENGTH_IN_POINTS;
                    } catch (NumberFormatException ex) {
                        if (log.isTraceEnabled()) {
                            log.trace("Failed to parse length value: " + ex.getMessage());
                        }
                    }
                } else if ("em".equals(unitSuffix) || "ex".equals(unitSuffix)) {
                    try {
                        this.number = Float.valueOf(length.substring(0, nlen - 2));
                        this.type = LENGTH_IN_EM;
                    } catch (NumberFormatException ex) {
                        if (log.isTraceEnabled()) {
                            log.trace("Failed to parse length value: " + ex.getMessage());
                        }
                    }
                } else if ("larger".equals(length)) {
                    this.number = 2;
                    this.type = LENGTH_IN_NONDIM;
                } else if ("smaller".equals(length)) {
                    this.number = -2;
                    this.type = LENGTH_IN_NONDIM;
                } else {
                    try {
                        this.number = Float.valueOf(length);
                        this.type = LENGTH_IN_POINTS;
                    } catch (NumberFormatException ex) {
                        if (log.isTraceEnabled()) {
                            log.trace("Failed to parse length value: " + ex.getMessage());
                        }
                    }
                }
            } else if (nlen > 0) {
                try {
                    this.number = Float.valueOf(length);
                    this.type = LENGTH_IN_POINTS;
                } catch (NumberFormatException ex) {
                    if (log.isTraceEnabled()) {
                        log.trace("Failed to parse length value: " + ex.getMessage());
                    }
                }
            }
        }

        @Override
        public final String toString() {
            // Prints the type code and number, e.g. "1 0.5" for 50%.
            return type + " " + number;
        }
    }

    /**
     * "#DEFAULT" stands for a plain length of 1; value must be non-null.
     */
    public static CssLengthValue parseDefault(String value) {
        return parse((value.equals("#DEFAULT") ? "1" : value));
    }
}
