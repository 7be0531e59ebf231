/*
 * Builds a two-segment toolbar control: a plain toggle button for one action beside a chevron
 * button that opens a popup for another. Both sit in a transparent, borderless toolbar with
 * BorderLayout, the chevron button at EAST. When capsule styling is on, a listener on the
 * container waits for its "JButton.segmentPosition" property to change, then splits that position
 * between the two buttons in visual order. The pair can then style as one segment of a larger
 * capsule group.
 */
package app.editor;

import com.lorvoria.editlive.java2.editor.actionhandler.LorvoriaAction;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JPopupMenu;

public final class SegmentedGroupFactory {

	private static final SegmentStyle SEGMENT_STYLE = SegmentStyle.SEGMENTED_CAPSULE;

	public static JComponent create(
			LorvoriaAction leftAction,
			LorvoriaAction rightAction,
			Boolean showFlagIcon,
			StyleSettings styleSettings,
			PlatformInfo ctx,
			Mapper<Unit, JPopupMenu> rightActionPopupFactory) {

		ArgumentCheck.requireNonNull(leftAction);
		ArgumentCheck.requireNonNull(ctx);
		ArgumentCheck.requireNonNull(styleSettings);
		ArgumentCheck.requireNonNull(ctx);

		ToolbarToggleButton leftButton = new ToolbarToggleButton(leftAction, styleSettings, ctx);
		// showFlagIcon becomes createWithFlag's defaultIconFlag, so the right button always
		// reserves icon space.
		CapsuleActionButton rightButton = CapsuleActionButton.createWithFlag(rightAction, styleSettings, rightActionPopupFactory, showFlagIcon);

		JComponent result = ComponentFactory.newToolBar(styleSettings.useLorvoriaLookAndFeel);
		result.setOpaque(false);
		ComponentFactory.applyOrientation(result);
		result.setLayout(new BorderLayout());
		result.setBorder(BorderFactory.createEmptyBorder());

		result.addPropertyChangeListener(new PropertyChangeListener() {
			public void propertyChange(PropertyChangeEvent evt) {
				if (evt.getPropertyName().equals("JButton.segmentPosition"))
					if (styleSettings.useCapsuleStyle) {
						// The scheme is read from the container's orientation when the event
						// fires, so it follows a later orientation change.
						CapsuleScheme scheme = CapsuleScheme.forComponent(result);

						CapsulePosition position =
								LabeledEnumLookup.findConstant(CapsulePosition.class, evt.getNewValue().toString()).orValue(CapsulePosition.FIRST);

						Pair<JComponent, JComponent> visualOrder = orderPair(scheme, leftButton, rightButton);

						position = scheme.resolvePosition(position);

						// Example, left-to-right: group FIRST gives FIRST and MIDDLE, LAST gives
						// MIDDLE and LAST, ONLY gives FIRST and LAST, and MIDDLE gives MIDDLE to
						// both.
						CapsulePosition leftPosition = combinePosition(position, CapsulePosition.FIRST);
						CapsulePosition rightPosition = combinePosition(position, CapsulePosition.LAST);

						// These properties change on the buttons, not on result, so this listener
						// is not triggered again.
						SegmentStyles.applyPosition(visualOrder.first, SEGMENT_STYLE, leftPosition, scheme);
						SegmentStyles.applyPosition(visualOrder.second, SEGMENT_STYLE, rightPosition, scheme);
					}
			}
		});
		result.add(leftButton, BorderLayout.CENTER);
		result.add(rightButton, BorderLayout.EAST);

		// The container gets the sum of the buttons' current widths at the left button's height;
		// sizes read before layout may be zero.
		Dimension leftSize = leftButton.getSize();
		Dimension rightSize = rightButton.getSize();
		result.setSize(new Dimension(leftSize.width + rightSize.width, leftSize.height));
		return result;
	}

	/**
	 * Identity comparison works because only two CapsuleScheme instances exist.
	 */
	static Pair<JComponent, JComponent> orderPair(CapsuleScheme scheme, JComponent left, JComponent right) {
		if (scheme == CapsuleScheme.LTR) {
			return Pair.of(left, right);

		} else
			return Pair.of(right, left);
	}

	private static CapsulePosition combinePosition(CapsulePosition current, CapsulePosition next) {
		if (current == next || current == CapsulePosition.ONLY)
			return next;
		else
			return CapsulePosition.MIDDLE;
	}
}
