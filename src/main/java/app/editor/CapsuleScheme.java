/*
 * Maps a logical segment position to the one drawn for the layout direction: left-to-right keeps
 * FIRST and LAST, right-to-left swaps them, and ONLY and MIDDLE pass through. The private
 * constructor is called just twice, so exactly two schemes exist and callers may compare them by
 * identity.
 */
package app.editor;

import java.awt.Component;
import java.awt.ComponentOrientation;

public final class CapsuleScheme {
	private final CapsulePosition firstPosition;
	private final CapsulePosition lastPosition;
	private final String direction;

	public final Mapper<CapsulePosition, String> asMapper() {
		return this::getStyleName;
	}

	public final String getStyleName(CapsulePosition position) {
		return resolvePosition(position).label();
	}

	/**
	 * Example: under RTL, FIRST resolves to LAST, so getStyleName(FIRST) returns "last".
	 */
	public final CapsulePosition resolvePosition(CapsulePosition position) {
		switch (position) {
			case ONLY: return CapsulePosition.ONLY;
			case FIRST: return this.firstPosition;
			case LAST: return this.lastPosition;
			case MIDDLE: return CapsulePosition.MIDDLE;
			// Unreachable for the four constants; a null position throws NullPointerException at
			// the switch instead.
			default: throw new Error("impossible");
		}
	}

	public static final CapsuleScheme LTR = new CapsuleScheme(CapsulePosition.FIRST, CapsulePosition.LAST, "ltr");
	private static CapsuleScheme RTL = new CapsuleScheme(CapsulePosition.LAST, CapsulePosition.FIRST, "rtl");

	public static CapsuleScheme getDefault() {
		return forOrientation(ComponentFactory.currentOrientation());
	}

	public static CapsuleScheme forComponent(Component component) {
		return forOrientation(component.getComponentOrientation());
	}

	/**
	 * Any orientation whose isLeftToRight is false maps to RTL.
	 */
	private static CapsuleScheme forOrientation(ComponentOrientation orientation) {
		if (orientation.isLeftToRight()) {
			return LTR;
		} else {
			return RTL;
		}
	}

	private CapsuleScheme(CapsulePosition firstPosition, CapsulePosition lastPosition, String direction) {
		this.firstPosition = firstPosition;
		this.lastPosition = lastPosition;
		this.direction = direction;
	}

	public final String toString() {
		return "Capsule Style Scheme, direction " + direction;
	}
}
