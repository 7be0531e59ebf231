/*
 * A menu whose popup comes from a caller-supplied factory rather than the one JMenu makes itself.
 * The constructor writes the built popup into JMenu's private popupMenu field by reflection, makes
 * this menu its invoker, and installs JMenu's window listener for it. Any failure there is logged
 * and the menu is still returned.
 */
package app.editor;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.java2.editor.actionhandler.LorvoriaAction;

import java.lang.reflect.Field;

import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

public final class MenuWithPopup extends StyledMenu {
	private static final Log LOG = LogFactory.getLog(MenuWithPopup.class);
	private static Field popupField = ReflectionLookups.findField(JMenu.class, "popupMenu"); // for setting our popup on the JMenu
	private JPopupMenu popupMenu;


	public static MenuWithPopup create(Mapper<Unit, JPopupMenu> popupFactory, LorvoriaAction action) {
		return new MenuWithPopup(action, popupFactory);
	}
	
	private MenuWithPopup(LorvoriaAction action, final Mapper<Unit, JPopupMenu> popupFactory) {
		super();
		this.setAction(action);
		// The factory runs once per menu, before reflection, so its popup is built even if
		// injection then fails.
		this.popupMenu = popupFactory.apply(Unit.INSTANCE);
		try {
			popupField.set(this, popupMenu);
			this.popupMenu.setInvoker(this);
			// Points JMenu's inherited popupListener at a listener created for the injected popup.
			super.popupListener = createWinListener(this.popupMenu);
		} catch (Exception ex) {
			LOG.error("Unable to create popup inside JMenu", ex);
		}
	}

	/**
	 * Adapts create to a BiMapper with the popup factory first, the order CapsuleActions curries.
	 */
	public static final BiMapper<Mapper<Unit, JPopupMenu>, LorvoriaAction, JMenuItem> POPUP_FACTORY =
		(popupFactory, action) -> MenuWithPopup.create(popupFactory, action);
}
