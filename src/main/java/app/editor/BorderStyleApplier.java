/*
 * Copies a parsed border shorthand into one attribute set. Each colour in the spec is written
 * under every colour key, each style under every style key and each width under every width key.
 */
package app.editor;

import java.util.List;

import javax.swing.text.MutableAttributeSet;

final class BorderStyleApplier extends Consumer_ {

	private List colorAttributes;
	private MutableAttributeSet target;
	private List styleAttributes;
	private List widthAttributes;

	BorderStyleApplier(List colors, MutableAttributeSet attributes, List styles, List widths) {
		colorAttributes = colors;
		target = attributes;
		styleAttributes = styles;
		widthAttributes = widths;
	}

	@Override
	public final void accept(Object obj) {
		CssBorderSpec spec = (CssBorderSpec) obj;
		// With four side keys in a list, all four sides get the same value; a later value for a
		// key replaces an earlier one.
		for (StyleKey nextVal : spec.colors) {
			for (Object nextAttr : colorAttributes) {
				target.addAttribute(nextAttr, nextVal);
			}
		}

		for (BorderStyle nextVal : spec.styles) {
			for (Object nextAttr : styleAttributes) {
				target.addAttribute(nextAttr, nextVal);
			}
		}

		for (CssLengthValue nextVal : spec.widths) {
			for (Object nextAttr : widthAttributes) {
				target.addAttribute(nextAttr, nextVal);
			}
		}
	}
}
