/*
 * Builds font size lengths from CSS units, HTML font levels and CSS size keywords. The factory
 * methods turn a number and a unit symbol into fixed or scaled lengths. forLevel maps a level to a
 * keyword size, and SIZE_KEYWORDS looks up a keyword's length by name.
 */
package app.editor;

import java.util.Arrays;
import java.util.Collections;
import java.util.Map;

public final class CssLengths
{
	/**
	 * Identity length with an empty symbol.
	 */
	public static final FontSizeLength EMPTY = FontSizeLength.identity("");

	public static FontSizeLength scaled(final double value, final String symbol)
	{
		// The value is multiplied by 1.3, so 10 gives a fixed length of 13.0 with the given
		// symbol.
		return FontSizeLength.fixed(value * 1.3, symbol);
	}

	public static FontSizeLength absolute(final double value, final String symbol)
	{
		// The sign is dropped, so -12 and 12 both give a fixed 12.
		return FontSizeLength.fixed(Math.abs(value), symbol);
	}

	public static FontSizeLength percent(final double percent, final String symbol)
	{
		// Stored as a factor, so 150 percent becomes a scale of 1.5.
		return FontSizeLength.scaled(percent / 100.0, symbol);
	}

	public static FontSizeLength ofEm(final double value, final String symbol)
	{
		// Em and ex both use the value unchanged as the scale factor, so 2em and 2ex give the same
		// length.
		return FontSizeLength.scaled(value, symbol);
	}

	public static FontSizeLength ofEx(final double value, final String symbol)
	{
		return FontSizeLength.scaled(value, symbol);
	}

	public static FontSizeLength forLevel(final int level)
	{
		// The level is clamped to 1..7 first, so 0 or less acts as 1 and 9 acts as 7, and the
		// default branch is never reached; level 3 gives MEDIUM, a fixed 16.
		int l = (level <= 0) ? 1 : ((level > 7) ? 7 : level);
		switch (l)
		{
			case 1:
				return CssLengths.X_SMALL;
			case 2:
				return CssLengths.SMALL;
			case 3:
				return CssLengths.MEDIUM;
			case 4:
				return CssLengths.LARGE;
			case 5:
				return CssLengths.X_LARGE;
			case 6:
				return CssLengths.XX_LARGE;
			case 7:
				return PERCENT_LARGE;
			default:
				return EMPTY;
		}
	}

	// NB: we assume scales: 9, 10, 13, 16, 18, 24, 32 pt
	private final static FontSizeLength PERCENT_LARGE = FontSizeLength.fixed(47.0, "7");
	/**
	 * XX_SMALL is reached only through SIZE_KEYWORDS; forLevel starts at X_SMALL.
	 */
	private static FontSizeLength XX_SMALL = FontSizeLength.fixed(9.0, "xx-small");
	private static FontSizeLength X_SMALL = FontSizeLength.fixed(10.0, "x-small");
	private static FontSizeLength SMALL = FontSizeLength.fixed(13.0, "small");
	private static FontSizeLength MEDIUM = FontSizeLength.fixed(16.0, "medium");
	private static FontSizeLength LARGE = FontSizeLength.fixed(18.0, "large");
	private static FontSizeLength X_LARGE = FontSizeLength.fixed(24.0, "x-large");
	private static FontSizeLength XX_LARGE = FontSizeLength.fixed(32.0, "xx-large");
	/**
	 * The two relative keywords take their sizes from scale tables rather than a fixed value, and
	 * inherit is an identity length.
	 */
	private static FontSizeLength LARGER = FontSizeLength.table(FontScaleTables.ptScaleTable, "larger");
	private static FontSizeLength SMALLER = FontSizeLength.table(FontScaleTables.sizeScaleTable, "smaller");
	private static FontSizeLength INHERIT = FontSizeLength.identity("inherit");

	/**
	 * Lookups must use the exact keyword strings below; the map is wrapped read-only, so callers
	 * can only read it.
	 */
	public static final Map<String, FontSizeLength> SIZE_KEYWORDS =
		Collections.unmodifiableMap(
			Maps.toMap(
				Arrays.asList(
					Pair.of("xx-small", XX_SMALL),
					Pair.of("x-small", X_SMALL),
					Pair.of("small", SMALL),
					Pair.of("medium", MEDIUM),
					Pair.of("large", LARGE),
					Pair.of("x-large", X_LARGE),
					Pair.of("xx-large", XX_LARGE),
					Pair.of("smaller", SMALLER),
					Pair.of("larger", LARGER),
					Pair.of("inherit", INHERIT))));
}
