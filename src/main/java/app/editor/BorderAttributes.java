/*
 * Holds a box's border as immutable BorderSpec values: one combined spec set from the shorthand,
 * plus one spec per edge. It also holds the box's margin and padding. parseBorder splits a
 * shorthand string into tokens and merges the style, width and color it recognizes into the
 * combined spec. applyToEdges replaces all four edge specs through one BorderSpec setter. In these
 * specs, -1 or null marks a part as unset.
 */
package app.editor;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;

public class BorderAttributes {

	private static final Log log = LogFactory.getLog( BorderAttributes.class );

	protected BorderSpec combined = BorderSpec.EMPTY;
	protected BorderSpec bottom = BorderSpec.EMPTY;
	protected BorderSpec left = BorderSpec.EMPTY;
	protected BorderSpec right = BorderSpec.EMPTY;
	protected BorderSpec top = BorderSpec.EMPTY;

	// the margin and padding around the border
	private Allocation margin;
	private Allocation padding;

	/**
	 * These record what the last parseBorder call found, with -1 or null for each part it did not
	 * find.
	 */
	private int widthOverride = -1;
	private int styleOverride = -1;
	private Color colorOverride;

	public BorderAttributes() {
		this.margin = this.padding = Allocation.EMPTY;
	}

	/**
	 * Returns every spec and both allocations to their empty values. The three override fields are
	 * left as they are.
	 */
	protected final void reset() {
		this.combined =
		this.left =
		this.right =
		this.top =
		this.bottom = BorderSpec.EMPTY;
		this.margin = this.padding = Allocation.EMPTY;
	}

	protected final int styleOr(int defaultStyle) {
		return this.combined.styleOr(defaultStyle);
	}

	/**
	 * Passing -1 yields the combined width, or 0 when none is set, so this method never returns
	 * -1.
	 */
	public final int getWidth() {
		return this.widthOr(-1);
	}

	/**
	 * Unlike getWidth, these return the raw edge width, which is -1 when unset.
	 */
	public final int getLeftWidth() {
		return left.getWidth();
	}

	public final int getRightWidth() {
		return right.getWidth();
	}

	protected final int widthOr(int defaultWidth) {
		return this.combined.widthOr(defaultWidth);
	}

	protected final Color colorOr(Color defaultColor) {
		return this.combined.colorOr(defaultColor);
	}

	/**
	 * Splits on spaces except inside an rgb(...) group, so "solid 2px rgb(0, 0, 255)" yields
	 * solid, 2px and rgb(0, 0, 255). Each token is tried as a style, then as a width, then as a
	 * color after short-hex expansion. A token matching none is skipped, and a later token of the
	 * same kind replaces an earlier one.
	 */
	public final void parseBorder(String attr) {
		try {
			BorderSpec result = BorderSpec.EMPTY;
			if( attr != null && !attr.isEmpty() ) {
				List<String> attrValues = new ArrayList<String>();
				int lastPos = 0;
				boolean borderContainsRGBColour = false;
				for( int i = 0; i < attr.length(); ++i ) {
					if( attr.startsWith("rgb", i) ) {
						borderContainsRGBColour = true;
					}
					switch( attr.charAt( i ) ) {
						case ' ':
							if( !borderContainsRGBColour ) {
								attrValues.add( attr.substring( lastPos, i ) );
								lastPos = i + 1;
							}
							break;
						case ')':
							borderContainsRGBColour = false;
							break;
					}
				}

				if (lastPos < attr.length()) {
					attrValues.add(attr.substring(lastPos));
				}
				for(String v : attrValues) {
					int x;
					if ((x = CssValues.parseBorderStyle(v)) != -1) {
						result = result.withStyle(x);
					} else if ((x = CssValues.parseBorderWidth(v)) != -1) {
						result = result.withWidth(x);
					} else {
						Color c;
						if ((c = CssColorParser.toColor(CssColorParser.expandShortHex(v))) != null) {
							result = result.withNonNullColor(c);
						}
					}
				}
			}

			// Parts that were found are merged into the combined spec. Parts that were not found
			// keep their earlier values, so successive calls accumulate.
			this.styleOverride = result.getStyle();
			this.widthOverride = result.getWidth();
			this.colorOverride = result.getColor();

			if (styleOverride != -1) {
				this.combined = this.combined.withStyle(styleOverride);
			}
			if (widthOverride != -1) {
				this.combined = this.combined.withWidth(widthOverride);
			}
			if (colorOverride != null) {
				this.combined = this.combined.withNonNullColor(colorOverride);
			}
		} catch( Exception e ) {
			log.debug( "An exception occurred while parsing the border attribute.", e );
		}
	}

	/**
	 * style is passed to the setter unchanged, so it must be the type that setter casts to.
	 */
	final void applyToEdges(Object style, BiMapper<BorderSpec,Object,BorderSpec> styler) {
		this.top = styler.apply(this.top, style);
		this.right = styler.apply(this.right, style);
		this.bottom = styler.apply(this.bottom, style);
		this.left = styler.apply(this.left, style);
	}

	public final Allocation getPadding() {
		return padding;
	}

	public final void setPadding(Allocation padding) {
		this.padding = padding;
	}

	public final Allocation getMargin() {
		return margin;
	}

	public final void setMargin(Allocation margin) {
		this.margin = margin;
	}
}
