/*
 * Records a segment style and position on a component as its "JButton.buttonType" and
 * "JButton.segmentPosition" client properties, and later reads the position back to pick among
 * per-position values.
 */
package app.editor;

import javax.swing.JComponent;

public final class SegmentStyles {
	public static void applyPosition(JComponent c, SegmentStyle segmentStyle, CapsulePosition position, CapsuleScheme scheme) {
		// The position is resolved through the scheme first, so FIRST under RTL is stored as
		// "last".
		applyStyle(c, segmentStyle, scheme.getStyleName(position));
	}

	public static void applyStyle(JComponent button, SegmentStyle segmentStyle, String position) {
		button.putClientProperty("JButton.buttonType", segmentStyle.styleName);
		button.putClientProperty("JButton.segmentPosition", position);
	}

	/**
	 * Example: a stored "middle" returns the middle argument; a missing property, a non-String
	 * value or an unknown label returns fallback.
	 */
	public static <T> T choose(JComponent button, T only, T first, T middle, T last, T fallback) {
		Object property = button.getClientProperty("JButton.segmentPosition");

		if (property instanceof String) {
			String position = (String) property;
			if (matches(position, CapsulePosition.FIRST))
				return first;
			if (matches(position, CapsulePosition.LAST))
				return last;
			if (matches(position, CapsulePosition.MIDDLE))
				return middle;
			if (matches(position, CapsulePosition.ONLY))
				return only;

			return fallback;

		} else
			return fallback;
	}

	private static boolean matches(String value, CapsulePosition position) {
		return value.equals(position.label());
	}
}
