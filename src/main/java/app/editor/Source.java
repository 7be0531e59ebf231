/*
 * Describes one media source: a URL with its format and extra classes, rendered as a source
 * element. kind supplies the tag name used in the type attribute. Equality and hashing use kind,
 * format and src only.
 */
package app.editor;

public final class Source {
    private MediaKind kind;
    public final Format format;
    public final String src;
    public final ClassList classList;

    private Source(MediaKind kind, Format format, String src, ClassList classList) {
        this.kind = kind;
        this.format = format;
        this.src = src;
        this.classList = classList;
    }

    public static Source create(MediaKind kind, Format format, String src, ClassList classList) {
        return new Source(kind, format, src, classList);
    }

    public boolean hasSource() {
        // An empty src counts as having no source. A null src throws NullPointerException.
        return !this.src.isEmpty();
    }

    @Override
    public String toString() {
        // Format.NONE leaves out the type attribute entirely; otherwise type is written as
        // the kind's tag name and the format, e.g. video/mp4.
        String type = this.format == Format.NONE ? "" : "type=\"" + this.kind.tag + "/" + this.format + "\"";
        // An empty type part or class part still leaves its separating space, so Format.NONE puts
        // two spaces after the src attribute before the class text.
        return "<source src=\"" + this.src + "\" " + type + ' ' + this.classList + " />";
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        Source that = (Source) obj;
        // classList is ignored, so two sources that differ only in their classes are equal.
        return (this.kind == that.kind) && this.format == that.format && (this.src == null ? that.src == null : this.src
                .equals(that.src));
    }

    @Override
    public int hashCode() {
        // classList is not part of the hash, matching equals.
        return java.util.Objects.hash(this.kind, this.format, this.src);
    }

    public static final Mapper<Source, ClassList> CLASS_LIST_OF = new Mapper() {

        @Override
        public Object apply(Object t) {
            Source src = (Source) t;
            return src.classList;
        }
    };
}
