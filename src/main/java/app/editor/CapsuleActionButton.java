/*
 * Toolbar toggle button that shows an action's icon with a chevron beside it and opens a popup
 * menu built when the button is made. Every public factory funnels into build, which runs the
 * popup factory once, constructs the button, picks its icon, and attaches one ActionPopupHandler
 * as mouse, motion and action listener. The reserveIconSpace flag, set only through
 * createWithFlag, keeps a null action icon as null and narrows the preferred width to the chevron
 * plus three pixels.
 */
package app.editor;

import com.lorvoria.editlive.java2.editor.RuntimePlatform;
import com.lorvoria.editlive.java2.editor.actionhandler.LorvoriaAction;

import java.awt.Dimension;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JPopupMenu;

public final class CapsuleActionButton extends ToolbarToggleButton {

	/**
	 * When true, getPreferredSize drops the superclass width and a missing action icon is not
	 * replaced by the empty icon.
	 */
	private final boolean reserveIconSpace;

	static {
		new QuadMapper<Thunk<JPopupMenu>, LorvoriaAction, Boolean, StyleSettings, JComponent>() {
			@Override
			public JComponent apply(Thunk<JPopupMenu> popupFactory, LorvoriaAction action, Boolean enabled, StyleSettings s) {
				return create(action, s, popupFactory, enabled);
			}
		};
	}

	private CapsuleActionButton(LorvoriaAction action,
														  StyleSettings s,
														  Boolean enabled,
														  boolean reserveIconSpace) {
		super(action, s, RuntimePlatform.platform, enabled);
		this.reserveIconSpace = reserveIconSpace;
	}

	/**
	 * Passes enabled through as the toggle button's fourth constructor argument and reserves no
	 * icon space.
	 */
	public static CapsuleActionButton create(final LorvoriaAction action,
																					 final StyleSettings s,
																					 final Mapper<Unit, JPopupMenu> popupFactory,
																					 final Boolean enabled) {
		return build(action, s, enabled, popupFactory,false);
	}

	/**
	 * defaultIconFlag fills the same constructor slot that create calls enabled, and icon space is
	 * reserved.
	 */
	public static CapsuleActionButton createWithFlag(LorvoriaAction action,
			StyleSettings s,
			Mapper<Unit, JPopupMenu> popupFactory,
			Boolean defaultIconFlag) {
		return build(action, s, defaultIconFlag, popupFactory,true);
	}

	/**
	 * Same as create with enabled set to true.
	 */
	public static CapsuleActionButton createDefault(final LorvoriaAction action,
			final StyleSettings s,
			final Mapper<Unit, JPopupMenu> popupFactory) {
		return create(action, s, popupFactory, true);
	}

	private static CapsuleActionButton build(final LorvoriaAction action,
																					 final StyleSettings s,
																					 final Boolean enabled,
																					 final Mapper<Unit, JPopupMenu> popupFactory, boolean reserveIconSpace) {

		// The popup is built before the button exists, once per button, and is handed only to the
		// handler.
		JPopupMenu popupMenu = popupFactory.apply(Unit.INSTANCE);

		CapsuleActionButton result = new CapsuleActionButton(action, s, enabled, reserveIconSpace);

		// "SmallIcon" is the key Swing uses for Action.SMALL_ICON; the cast throws
		// ClassCastException if the action stores a non-Icon value there.
		Icon icon = (Icon) action.getValue("SmallIcon");

		// With reserved space a null icon reaches setIcon as null and becomes the chevron alone;
		// otherwise it is swapped for the empty icon, so setIcon pairs that with the chevron and
		// keeps the usual width.
		if (reserveIconSpace || icon != null)
			result.setIcon(icon);
		else
			result.setIcon(IconLibrary.getEmptyIcon());

		// One handler fills all three listener roles, so press, drag and activation events for
		// this button all reach the same object.
		ActionPopupHandler popupHandler = new ActionPopupHandler(action, popupMenu, result);
		result.addMouseListener(popupHandler);
		result.addMouseMotionListener(popupHandler);
		result.addActionListener(popupHandler);

		return result;
	}

	@Override
	public final void setIcon(final Icon icon) {
		// A null icon becomes the chevron; a non-null icon gets the chevron beside it.
		super.setIcon(Maybe.ofNullable(icon).mapOr(new IconPairMapper(this), IconLibrary.getChevronIcon()));
	}

	@Override
	public final Dimension getPreferredSize() {
		// Example: with a chevron 7 pixels wide and reserved space, the preferred size is 10 wide
		// at the superclass height.
		Dimension preferredSize = super.getPreferredSize();

		return reserveIconSpace ?
					 new Dimension(IconLibrary.getChevronIcon().getIconWidth() + 3, preferredSize.height) :
					 preferredSize;
	}
}
