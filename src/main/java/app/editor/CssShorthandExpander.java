/*
 * Expands CSS shorthand properties into per-side longhand attributes through a RuleSource.
 * expandAttributeSet passes each entry to expandValue, which chooses by key. Margin, padding and
 * the border colour, style and width shorthands go to expandBoxValues, which applies the
 * one-to-four value rule and gives each side's string to sheet.addCSSAttribute. Border and the
 * four single-side border shorthands go to expandBorderShorthand, which tokenises the value into a
 * CssBorderSpec and writes it through BorderStyleApplier. Other CSS keys go through the sheet
 * unchanged, and non-CSS keys are copied by AttributeCopier.
 */
package app.editor;

import com.lorvoria.editlive.java2.editor.RuleSource;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Pattern;

import javax.swing.text.AttributeSet;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.html.CSS;

public final class CssShorthandExpander {
	/**
	 * The four side width keys, in top, right, bottom, left order.
	 */
	public static final ConsList<CSS.Attribute> borderWidthAttributes;

	private static ConsList<CSS.Attribute> borderAttributes;
	private static ConsList<CSS.Attribute> borderStyleAttributes;
	/**
	 * Matches one whitespace character, so a run of spaces splits into empty pieces that
	 * expandBoxValues filters out.
	 */
	private static final Pattern whitespacePattern;

	public static AttributeSet expandValue(RuleSource sheet, Object key, Object val) {
		AttributeSet result;
		if (key instanceof CSS.Attribute) {
			CSS.Attribute attrKey = (CSS.Attribute) key;
			// CSS.Attribute keys are shared constants, so == is enough to pick the shorthand.
			if (key == CSS.Attribute.MARGIN) {
				result = expandBoxValues(sheet, val, CSS.Attribute.MARGIN_TOP, CSS.Attribute.MARGIN_RIGHT, CSS.Attribute.MARGIN_BOTTOM, CSS.Attribute.MARGIN_LEFT);
			} else if (key == CSS.Attribute.PADDING) {
				result = expandPadding(sheet, val);
			} else if (key == CSS.Attribute.BORDER_COLOR) {
				result = expandBoxValues(sheet, val, CssAttributes.borderTopColor, CssAttributes.borderRightColor, CssAttributes.borderBottomColor, CssAttributes.borderLeftColor);
			} else if (key == CSS.Attribute.BORDER_STYLE) {
				result = expandBoxValues(sheet, val, CssAttributes.borderTopStyle, CssAttributes.borderRightStyle, CssAttributes.borderBottomStyle, CssAttributes.borderLeftStyle);
			} else if (key == CSS.Attribute.BORDER_WIDTH) {
				result = expandBoxValues(sheet, val, CSS.Attribute.BORDER_TOP_WIDTH, CSS.Attribute.BORDER_RIGHT_WIDTH, CSS.Attribute.BORDER_BOTTOM_WIDTH, CSS.Attribute.BORDER_LEFT_WIDTH);
			} else if (key == CSS.Attribute.BORDER) {
				// The full border shorthand fans out to all four sides. Each list holds the
				// per-side keys for one part.
				result = expandBorderShorthand(val, FixedLists.listOf(CssAttributes.borderTopColor, CssAttributes.borderRightColor, CssAttributes.borderBottomColor, CssAttributes.borderLeftColor), FixedLists.listOf(CssAttributes.borderTopStyle, CssAttributes.borderRightStyle, CssAttributes.borderBottomStyle, CssAttributes.borderLeftStyle), FixedLists.listOf(CSS.Attribute.BORDER_TOP_WIDTH, CSS.Attribute.BORDER_RIGHT_WIDTH, CSS.Attribute.BORDER_BOTTOM_WIDTH, CSS.Attribute.BORDER_LEFT_WIDTH));
			} else if (key == CSS.Attribute.BORDER_TOP) {
				// Single-side shorthands pass one-key lists, so only that side's colour, style and
				// width are set.
				result = expandBorderShorthand(val, Collections.singletonList(CssAttributes.borderTopColor), Collections.singletonList(CssAttributes.borderTopStyle), Collections.singletonList(CSS.Attribute.BORDER_TOP_WIDTH));
			} else if (key == CSS.Attribute.BORDER_RIGHT) {
				result = expandBorderShorthand(val, Collections.singletonList(CssAttributes.borderRightColor), Collections.singletonList(CssAttributes.borderRightStyle), Collections.singletonList(CSS.Attribute.BORDER_RIGHT_WIDTH));
			} else if (key == CSS.Attribute.BORDER_BOTTOM) {
				result = expandBorderShorthand(val, Collections.singletonList(CssAttributes.borderBottomColor), Collections.singletonList(CssAttributes.borderBottomStyle), Collections.singletonList(CSS.Attribute.BORDER_BOTTOM_WIDTH));
			} else if (key == CSS.Attribute.BORDER_LEFT) {
				result = expandBorderShorthand(val, Collections.singletonList(CssAttributes.borderLeftColor), Collections.singletonList(CssAttributes.borderLeftStyle), Collections.singletonList(CSS.Attribute.BORDER_LEFT_WIDTH));
			} else if (val == null) {
				result = new AttributeSetImpl();
			} else {
				MutableAttributeSet attrs = new AttributeSetImpl();
				// The value is stored through the sheet in its toString form.
				sheet.addCSSAttribute(attrs, attrKey, val.toString());
				result = attrs;
			}
		} else {
			result = AttributeCopier.copyAttribute(key, val);
		}
		return result;
	}

	public static AttributeSet expandPadding(RuleSource sheet, Object val) {
		return expandBoxValues(sheet, val, CSS.Attribute.PADDING_TOP, CSS.Attribute.PADDING_RIGHT, CSS.Attribute.PADDING_BOTTOM, CSS.Attribute.PADDING_LEFT);
	}

	private static AttributeSet expandBorderShorthand(Object stringVal, final List<Object> colorAttributes, final List<Object> styleAttributes, final List<Object> widthAttributes) {
		String string;
		Maybe str;
		final MutableAttributeSet result = new AttributeSetImpl();

		// An empty string leaves str empty, so the loop at the end adds nothing and an empty set
		// is returned.
		if ((string = stringVal.toString()) == null || string.isEmpty()) {
			str = Maybe.empty();
		} else if ("inherit".equals(string)) {
			str = Maybe.some(CssValue.inherit());
		} else if ("initial".equals(string)) {
			str = Maybe.some(CssValue.initial());
		} else {
			CssBorderSpec border = CssBorderSpec.DEFAULT;
			// split on spaces, but not inside an rgb(...) colour
			List spaceSeparatedTokens = new ArrayList();
			// inMethod turns on wherever "rgb" starts and off at the next ')'. For example, "1px
			// rgb(0, 0, 0) solid" becomes the tokens "1px", "rgb(0, 0, 0)" and "solid".
			boolean inMethod = false;
			int startIndex = 0;
			for (int i = 0; i < string.length(); ++i) {
				if (string.startsWith("rgb", i)) {
					inMethod = true;
				}
				char c = string.charAt(i);
				switch (c) {
					case 32:{ // ' '
						if (!inMethod) {
							spaceSeparatedTokens.add(string.substring(startIndex, i));
							startIndex = i + 1;
						}
						break;
					}
					case 41:{ // ')'
						inMethod = false;
						break;
					}
				}
			}
			// Adds the last token, which has no space after it. With a trailing space, startIndex
			// already equals the length, so nothing is added.
			if (startIndex < string.length()) {
				spaceSeparatedTokens.add(string.substring(startIndex));
			}
			Iterator iterator = spaceSeparatedTokens.iterator();
			while (iterator.hasNext()) {
				String token = (String) iterator.next();
				Maybe tokenmaybe;

				{
					String tok;
					Maybe o;
					// Each token is tried in order as a style keyword, then as a length, then as a
					// colour. The first match updates the spec.
					if ((tok = token) != null) {
						String tokenValue = tok.toString();
						if ("dashed".equals(tokenValue)) {
							o = Maybe.some(BorderStyle.DASHED);
						} else if ("dotted".equals(tokenValue)) {
							o = Maybe.some(BorderStyle.DOTTED);
						} else if ("double".equals(tokenValue)) {
							o = Maybe.some(BorderStyle.DOUBLE);
						} else if ("groove".equals(tokenValue)) {
							o = Maybe.some(BorderStyle.GROOVE);
						} else if ("hidden".equals(tokenValue)) {
							o = Maybe.some(BorderStyle.HIDDEN);
						} else if ("inset".equals(tokenValue)) {
							o = Maybe.some(BorderStyle.INSET);
						} else if ("none".equals(tokenValue)) {
							o = Maybe.some(BorderStyle.NONE);
						} else if ("outset".equals(tokenValue)) {
							o = Maybe.some(BorderStyle.OUTSET);
						} else if ("ridge".equals(tokenValue)) {
							o = Maybe.some(BorderStyle.RIDGE);
						} else {
							o = "solid".equals(tokenValue) ? Maybe.some(BorderStyle.SOLID) : Maybe.empty();
						}
					} else {
						o = Maybe.empty();
					}
					tokenmaybe = o;
				}
				if (tokenmaybe.isEmpty()) {
					Maybe<CssLengthValue> cssLengthMaybe;
					// Two adjacent spaces yield an empty token. It skips the length parse and goes
					// on to the colour check.
					if (token != null && !"".equals(token)) {
						cssLengthMaybe = Maybe.ofNullable(CssLengthValue.parse(token));
					} else {
						cssLengthMaybe = Maybe.empty();
					}
					if (cssLengthMaybe.isEmpty()) {
						Color color;
						// A token that is neither a length nor a colour parseColor accepts leaves
						// the spec unchanged.
						if ((color = CssColorParser.parseColor(token)) != null) {
							// The StyleKey keeps the token text together with its parsed Color.
							border = border.withColor(StyleKey.of(token, color));
						}
					} else {
						border = border.withWidth(cssLengthMaybe);
					}
				} else {
					border = border.withStyle(tokenmaybe);
				}
			}
			// If no token changed the spec from DEFAULT, nothing is written.
			if (border.equals(CssBorderSpec.DEFAULT)) {
				str = Maybe.empty();
			} else {
				str = Maybe.some(CssValue.of(border));
			}
		}
		Iterator iterator = str.iterator();
		while (iterator.hasNext()) {
			CssValue value = (CssValue) iterator.next();
			// match gets three handlers: one writes "inherit" to every key, one does nothing, and
			// a BorderStyleApplier writes a parsed spec into result.
			value.match(new ThunkAction() {
				@Override
				public final void run() {
					// "inherit" goes to all colour, style and width keys alike.
					for (Object attribute : ListConcat.concat(colorAttributes, styleAttributes, widthAttributes)) {
						result.addAttribute(attribute, "inherit");
					}
				}
			}, new ThunkAction() {
				@Override
				public final void run() {
				}
			}, new BorderStyleApplier(colorAttributes, result, styleAttributes, widthAttributes));
		}
		return result;
	}

	/**
	 * Applies the CSS one-to-four value rule. One value sets all sides. Two values give top/bottom
	 * and right/left. Three give top, right/left and bottom. Four or more give top, right, bottom
	 * and left, and any extras are ignored. For example, "1px 2px 3px" gives top 1px, right 2px,
	 * bottom 3px and left 2px.
	 */
	private static AttributeSet expandBoxValues(RuleSource sheet, Object value, CSS.Attribute topAttr, CSS.Attribute rightAttr, CSS.Attribute bottomAttr, CSS.Attribute leftAttr) {
		if (value == null) {
			return new AttributeSetImpl();
		}
		String stringVal;
		if ((stringVal = value.toString()) != null && !stringVal.isEmpty()) {
			// "1px  2px" splits into "1px", "" and "2px". The filter below drops the empty piece,
			// so len is 2.
			List<String> vals = Arrays.asList(whitespacePattern.split(stringVal));
			int len = (vals = Lists.filter(new Mapper() {
				@Override
				public final Object apply(Object element) {
					return !((String) element).isEmpty();
				}
			}, vals)).size();
			// When every piece was empty, len is 0 and a whitespace-only value adds nothing.
			if (len == 0) {
				return new AttributeSetImpl();
			}
			String val = vals.get(0);
			if (len == 1) {
				return putSideAttributes(topAttr, rightAttr, bottomAttr, leftAttr, val, val, val, val, sheet);
			}
			String second = vals.get(1);
			if (len == 2) {
				return putSideAttributes(topAttr, rightAttr, bottomAttr, leftAttr, val, second, val, second, sheet);
			}
			String third = vals.get(2);
			if (len == 3) {
				return putSideAttributes(topAttr, rightAttr, bottomAttr, leftAttr, val, second, third, second, sheet);
			}
			if (len >= 4) {
				String fourth = vals.get(3);
				return putSideAttributes(topAttr, rightAttr, bottomAttr, leftAttr, val, second, third, fourth, sheet);
			}
			return new AttributeSetImpl();
		}
		return new AttributeSetImpl();
	}

	/**
	 * Each side's string is added through the sheet, in top, right, bottom, left order.
	 */
	private static AttributeSet putSideAttributes(CSS.Attribute topAttr, CSS.Attribute rightAttr, CSS.Attribute bottomAttr, CSS.Attribute leftAttr, String topVal, String rightVal, String bottomVal, String leftVal, RuleSource sheet) {
		MutableAttributeSet result = new AttributeSetImpl();
		sheet.addCSSAttribute(result, topAttr, topVal);
		sheet.addCSSAttribute(result, rightAttr, rightVal);
		sheet.addCSSAttribute(result, bottomAttr, bottomVal);
		sheet.addCSSAttribute(result, leftAttr, leftVal);
		return result;
	}

	/**
	 * When two entries expand to the same key, addAttributes keeps the value added last.
	 */
	public static AttributeSet expandAttributeSet(final RuleSource sheet, AttributeSet attributes) {
		MutableAttributeSet result = new AttributeSetImpl();
		for (AttributePair nextMapping : AttributeListHelper.toEntries(attributes)) {
			result.addAttributes(expandValue(sheet, nextMapping.getKey(), nextMapping.getValue()));
		}
		return result;
	}

	static {
		ConsList.of(new CSS.Attribute[] { CssAttributes.borderTopStyle, CssAttributes.borderRightStyle, CssAttributes.borderBottomStyle, CssAttributes.borderLeftStyle });
		ConsList.of(new CSS.Attribute[] { CssAttributes.borderTopColor, CssAttributes.borderRightColor, CssAttributes.borderBottomColor, CssAttributes.borderLeftColor });
		borderWidthAttributes = ConsList.of(new CSS.Attribute[] { CSS.Attribute.BORDER_TOP_WIDTH, CSS.Attribute.BORDER_RIGHT_WIDTH, CSS.Attribute.BORDER_BOTTOM_WIDTH, CSS.Attribute.BORDER_LEFT_WIDTH });
		borderAttributes = ConsList.of(new CSS.Attribute[] { CSS.Attribute.BORDER_TOP, CSS.Attribute.BORDER_RIGHT, CSS.Attribute.BORDER_BOTTOM, CSS.Attribute.BORDER_LEFT });
		borderStyleAttributes = ConsList.of(new CSS.Attribute[] { CSS.Attribute.BORDER_STYLE, CSS.Attribute.BORDER_WIDTH, CSS.Attribute.BORDER_COLOR });
		ConsList.flatten(ConsList.of(new ConsList[] { borderAttributes, borderStyleAttributes, borderStyleAttributes })).cons(CSS.Attribute.BORDER);
		whitespacePattern = Pattern.compile("\\s");
	}
}
