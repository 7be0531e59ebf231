/*
 * An immutable border width, style and color, where -1 and null mark an unset part. create passes
 * each new instance through the shared Interner before returning it. equals and hashCode compare
 * all three fields. withWidth, withStyle and withNonNullColor return a new spec, or this when
 * given the unset marker. The three setters adapt those methods to BiMapper for
 * BorderAttributes.applyToEdges.
 */
package app.editor;

import java.awt.Color;

/**
	 * Represents a single specification for a border.  Border specifications
	 * are immutable value objects.
	 */
	public final class BorderSpec {

		private static final Interner<BorderSpec> interner = new Interner<BorderSpec>();

		/**
		 * EMPTY must come after interner. Static initializers run in textual order, so moving this
		 * line above interner would make create use a null interner.
		 */
		public static final BorderSpec EMPTY = create( -1, -1, null );

		private final int width;
		private final int style;
		private final Color color;

		public static BorderSpec create(int width, int style, Color color) {
			return interner.intern(new BorderSpec(width, style, color));
		}

		private BorderSpec(int width, int style, Color color) {
			this.width = width;
			this.style = style;
			this.color = color;
		}

		public final BorderSpec withColor(Color c) {
			//This sets width 1 and style 3, regardless of what other components it has.
			return create(1, 3, c == null? this.color :c);
		}

		public final BorderSpec withWidth(int w) {
			if (w == -1) return this;
			return create(w, this.style, this.color);
		}

		public final BorderSpec withStyle(int s) {
			if (s == -1) return this;
			return create(this.width, s, this.color);
		}

		public final BorderSpec withNonNullColor(Color c) {
			if (c == null) return this;
			return create(this.width, this.style, c);
		}

		/**
		 * A default other than -1 wins; otherwise the stored style is returned, with an unset
		 * style read as 0. For example, EMPTY.styleOr(-1) gives 0 and EMPTY.styleOr(2) gives 2.
		 */
		final int styleOr(int defaultStyle) {
			return defaultStyle == -1 ?
				(style == -1 ? 0 : style) :
				defaultStyle;
		}

		/**
		 * Uses the same rule as styleOr: a default other than -1 wins, and an unset width reads as
		 * 0.
		 */
		final int widthOr(int defaultWidth) {
			return defaultWidth == -1 ?
				(width == -1 ? 0 : width) :
				defaultWidth;
		}

		/**
		 * A non-null default wins; otherwise the stored color is returned, which may be null.
		 */
		final Color colorOr(Color defaultColor) {
			return defaultColor == null?
				(color == null? null : color) :
				defaultColor;
		}

		public final int getWidth() {
			return width;
		}

		public final int getStyle() {
			return style;
		}

		public final Color getColor() {
			return color;
		}

		public final String toString() {
			return "[width: " + width + ", style: " + style + ", color: " + color + ']';
		}

		/**
		 * Equality is based on field values.
		 */
		public final boolean equals(Object o) {
			if (this == o) {
				return true;
			}
			if (!(o instanceof BorderSpec)) {
				return false;
			}
			BorderSpec that = (BorderSpec)o;
			return this.style == that.style &&
				   this.width == that.width &&
				   (this.color == null ? that.color == null : this.color.equals(that.color));
		}

		/**
		 * Computes width*961 + style*31 + the color's hash (0 for null), using the same fields as
		 * equals.
		 */
		public final int hashCode() {
			int result = width;
			result *= 31;
			result += style;
			result *= 31;
			result += (color == null ? 0 : color.hashCode());
			return result;
		}

		/**
		 * Raw BiMapper instances: the value must be an Integer for style and width, or a Color for
		 * color. A value of -1 or null leaves the edge unchanged.
		 */
		static final BiMapper<BorderSpec,Object,BorderSpec> styleSetter = new BiMapper() {
			public final Object apply(Object input, Object value) {
				return ((BorderSpec)input).withStyle(((Integer)value).intValue());
			}
		};

		static final BiMapper<BorderSpec,Object,BorderSpec> widthSetter = new BiMapper() {
			public final Object apply(Object input, Object value) {
				return ((BorderSpec)input).withWidth(((Integer)value).intValue());
			}
		};

		static final BiMapper<BorderSpec,Object,BorderSpec> colorSetter = new BiMapper() {
			public final Object apply(Object input, Object value) {
				return ((BorderSpec)input).withNonNullColor((Color)value);
			}
		};
	}
