package app.editor;

/**
 * A CSS background-position: for each axis either a fraction of the box (from a keyword or a
 * percentage), which places that point of the image on the same point of the box, or a length in
 * pixels or ems from the box's corner.
 */
public final class BackgroundPosition {

    private final float x;
    private final float y;
    private final boolean fractionX;
    private final boolean fractionY;
    private final boolean emX;
    private final boolean emY;

    /**
     * Each part is {value, kind}; kind 0 (pixels) leaves both flags false.
     */
    private BackgroundPosition(float[] xPart, float[] yPart) {
        this.x = xPart[0];
        this.fractionX = xPart[1] == 1;
        this.emX = xPart[1] == 2;
        this.y = yPart[0];
        this.fractionY = yPart[1] == 1;
        this.emY = yPart[1] == 2;
    }

    /**
     * Reads the value, or gives null when it is absent (the background shorthand without a position
     * leaves a value with no text) or not understood. A single value leaves
     * the other axis centred; "top" or "bottom" first is read as the vertical part.
     */
    public static BackgroundPosition parse(Object value) {
        if (value == null || value.toString() == null) {
            return null;
        }
        // For example, "25% 10px" gives x 0.25 as a fraction and y 10 px. "2em" gives x 2 em, with
        // y the centre fraction 0.5.
        String[] parts = value.toString().trim().toLowerCase().split("\\s+");
        if (parts.length == 0 || parts[0].length() == 0) {
            return null;
        }
        String first = parts[0];
        String second = parts.length > 1 ? parts[1] : "center";
        // "top" alone becomes "center top": x is 0.5 and y is 0. "center left" is swapped to "left
        // center".
        if ("top".equals(first) || "bottom".equals(first)
                || (("left".equals(second) || "right".equals(second)) && "center".equals(first))) {
            String swap = first;
            first = second;
            second = swap;
        }
        float[] xPart = parsePart(first, "left", "right");
        float[] yPart = parsePart(second, "top", "bottom");
        // A keyword meant for the other axis on this one, as in "left left", fails to parse as a
        // number and makes the whole value null.
        if (xPart == null || yPart == null) {
            return null;
        }
        return new BackgroundPosition(xPart, yPart);
    }

    /**
     * The value and its kind: 0 for pixels, 1 for a fraction of the box, 2 for ems.
     */
    private static float[] parsePart(String part, String start, String end) {
        if (start.equals(part)) {
            return new float[] {0, 1};
        }
        if ("center".equals(part)) {
            return new float[] {0.5f, 1};
        }
        if (end.equals(part)) {
            return new float[] {1, 1};
        }
        try {
            // The percent sign is tested first, then "em", then "px"; a bare number counts as
            // pixels.
            if (part.endsWith("%")) {
                // Percentages become fractions, so 50% gives 0.5, the same as "center".
                return new float[] {Float.parseFloat(part.substring(0, part.length() - 1)) / 100f, 1};
            }
            if (part.endsWith("em")) {
                return new float[] {Float.parseFloat(part.substring(0, part.length() - 2)), 2};
            }
            if (part.endsWith("px")) {
                return new float[] {Float.parseFloat(part.substring(0, part.length() - 2)), 0};
            }
            return new float[] {Float.parseFloat(part), 0};
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /**
     * Pixels, ems or a fraction, depending on isRightAligned and isEmUnitX.
     */
    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }

    /**
     * True when the horizontal part is a fraction of the box.
     */
    public boolean isRightAligned() {
        return fractionX;
    }

    /**
     * True when the vertical part is a fraction of the box.
     */
    public boolean isBottomAligned() {
        return fractionY;
    }

    public boolean isEmUnitX() {
        return emX;
    }

    public boolean isEmUnitY() {
        return emY;
    }
}
