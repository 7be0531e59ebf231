package app.editor;

import java.util.List;

/**
 * A run of toolbar items that wrap together: ordinary components, or spacers (separators and
 * fillers) that may be dropped where a row breaks.
 */
public final class Segment<T> {

    public enum Kind {
        NORMAL,
        /**
         * SEPARATOR marks a segment of spacers. NORMAL holds ordinary components.
         */
        SEPARATOR
    }

    public final List<T> items;
    public final Kind kind;

    private Segment(List<T> items, Kind kind) {
        // The list is kept as passed, not copied.
        this.items = items;
        this.kind = kind;
    }

    public static <T> Segment<T> of(List<T> items, Kind kind) {
        return new Segment<T>(items, kind);
    }

    @Override
    public String toString() {
        return "Segment{" + kind + " " + items + '}';
    }
}
