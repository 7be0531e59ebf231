/*
 * Holds a border's colour, style and width, each of which may be unset. Each with method returns a
 * new spec with one part replaced and the other two carried over, so no spec changes, DEFAULT
 * included.
 */
package app.editor;

public final class CssBorderSpec {

    /**
     * All three parts are empty.
     */
    public static final CssBorderSpec DEFAULT = create(Maybe.<StyleKey>empty(), Maybe.<BorderStyle>empty(), Maybe.<CssLengthValue>empty());

    public final Maybe<StyleKey> colors;
    public final Maybe<BorderStyle> styles;
    public final Maybe<CssLengthValue> widths;

    private CssBorderSpec(final Maybe<StyleKey> colors, final Maybe<BorderStyle> styles, final Maybe<CssLengthValue> widths) {
        this.colors = colors;
        this.styles = styles;
        this.widths = widths;
    }

    private static CssBorderSpec create(final Maybe<StyleKey> colors, final Maybe<BorderStyle> styles, final Maybe<CssLengthValue> widths) {
        return new CssBorderSpec(colors, styles, widths);
    }

    /**
     * Takes a bare key, so it always sets the colour, while the style and width setters take a
     * Maybe and can also clear their part.
     */
    public final CssBorderSpec withColor(final StyleKey color) {
        return create(Maybe.some(color), styles, widths);
    }

    public final CssBorderSpec withStyle(final Maybe<BorderStyle> style) {
        return create(colors, style, widths);
    }

    public final CssBorderSpec withWidth(final Maybe<CssLengthValue> width) {
        return create(colors, styles, width);
    }

}
