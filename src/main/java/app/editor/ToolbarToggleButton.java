package app.editor;

import com.lorvoria.editlive.java2.editor.actionhandler.LorvoriaAction;

import java.awt.Dimension;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.KeyStroke;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * ToolbarToggleButton is a toggle button that is tied to an LorvoriaAction,
 * typically an item in the toolbar.
 */
public class ToolbarToggleButton extends ToolTipToggleButton
{
    //  Default icon size used when the button has no icon
	private static Dimension iconSize = new Dimension(16,16);
	//  A zero-length array is returned instead of null.
	private static final KeyStroke[] noKeyStrokes = new KeyStroke[0];
	/**
	 * Kept in a field so setAction can remove this same listener from the previous action before
	 * adding it to the new one.
	 */
	private PropertyChangeListener propertyListener = new ActionPropertyListener();
    /**
     * Read from the action's "AcceleratorKey" in setAction; null means the button reports no
     * keystroke.
     */
    private KeyStroke acceleratorKey;
	private boolean bordered;
	private final StyleSettings options;
	/**
	 * Assigned last in the constructor, after setAction; getPreferredSize reads it.
	 */
	private final PlatformInfo platform;

	/**
	 * Client property key holding a Boolean hover flag; setSelected only touches the border while
	 * this flag is FALSE.
	 */
	static final Object hoverKey = new Object();
	/**
	 * One listener is shared by every button; it takes the button from the event source, so it
	 * holds no per-button state.
	 */
	private static MouseListener hoverListener = new MouseAdapter()
	{
		private static void updateHoverState(MouseEvent event, boolean hovered)
		{
			Object source =  event.getSource();
			if (source instanceof ToolbarToggleButton) {
				ToolbarToggleButton target = (ToolbarToggleButton)source;
				// A selected button keeps its border when the mouse leaves; only unselected
				// buttons follow the hover.
				if (target.isSelected() == false) {
					target.setBorderPainted(hovered);
				}
				// Stored as a Boolean, so setSelected can test for Boolean.FALSE.
				target.putClientProperty(hoverKey, hovered);
			}
		}

		public final void mouseEntered(MouseEvent event)
		{
			updateHoverState(event, true);

		}

		public final void mouseExited(MouseEvent event)
		{
			updateHoverState(event, false);
		}


	};


    /**
     *  Public class constructor
     **/
	public ToolbarToggleButton(LorvoriaAction action, StyleSettings options, PlatformInfo platform)
	{
		// Defaults to bordered.
		this(action, options, platform, true);
	}

	public ToolbarToggleButton(LorvoriaAction action, StyleSettings options, PlatformInfo platform, boolean bordered)
	{
		// bordered and options must be set before setAction, because setAction reaches setSelected
		// and setBorderPainted, which read both through isBorderlessHover.
		this.bordered = bordered;
		this.options = options;
		// While setAction runs, hoverKey is still unset, so setSelected leaves this border setting
		// alone.
		if (options.useLorvoriaLookAndFeel || EditorUtils.isWindows(platform)) {
			setBorderPainted(false);
		}
		setAction(action);
		// The shared hover listener is added only here, once per button.
		if (isBorderlessHover()) {
			setBorderPainted(false);
			// Hover starts FALSE so the border follows the selection until the mouse first enters.
			putClientProperty(hoverKey, Boolean.FALSE);
			addMouseListener(hoverListener);
		}
		if (options.useLorvoriaLookAndFeel) {
			setUI(SegmentedButtonUI.getInstance());
		}
		setName((String) action.getValue("Name"));
		ChangeListener listener = new ChangeListener() {
			public final void stateChanged(ChangeEvent e)
			{
				// Any model change, a click included, resets the button to the action's own
				// selected state, so the action decides whether the button stays pressed.
				boolean state = ((LorvoriaAction) getAction()).isSelected();
				setSelected(state);
			}
		};
		// Added after setAction, so the selection set while configuring from the action does not
		// pass through this listener.
		getModel().addChangeListener(listener);
		this.platform = platform;
	}

	/**
	 * Borderless hover applies only to bordered buttons whose style options override the toolbar
	 * border.
	 */
	private boolean isBorderlessHover()
	{
		return bordered && options.overrideToolbarButtonBorder;
	}

	/**
	 * Width is the icon width plus twice the horizontal inset plus any look-and-feel term; height
	 * is the icon height plus twice the vertical inset. For example, a 16x16 icon with insets 3x2
	 * and no extra term gives 22x20.
	 */
	public Dimension getPreferredSize()
	{
		int iconWidth;
		int iconHeight;
		int buttonSelectionPadding;
		PlatformInfo mode = platform;
		Dimension preferredSize = super.getPreferredSize();
		Icon icon = getIcon();
		//  Use the default icon size if there's no icon.
		if (icon == null) {
			iconWidth =  iconSize.width;
			iconHeight = iconSize.height;
		} else {
			iconWidth = icon.getIconWidth();
			iconHeight = icon.getIconHeight();
		}

		Dimension insets = this.options.overrideToolbarButtonDimension;

		int selectionBackgroundWidth;
		if (this.options.useLorvoriaLookAndFeel) {
			// Only the Lorvoria look adds a width term, taken from SegmentStyles.choose.
			selectionBackgroundWidth = SegmentStyles.choose(this, 0, -1, -1, 0, 0).intValue();
		} else {
			selectionBackgroundWidth = 0;
		}
		int width = iconWidth + (insets.width << 1) + selectionBackgroundWidth;
		int height = iconHeight + (insets.height << 1);
		Dimension dimension = new Dimension(width, height);
		int w;
		// Text-capable actions use Swing's preferred width, which includes the text, plus the
		// horizontal inset on both sides. Mac adds no padding.
		if (Boolean.TRUE.equals(getAction().getValue("allowtext"))) {
			int buttonHorizontalPadding = EditorUtils.isMac(mode) ? 0 : this.options.overrideToolbarButtonDimension.width << 1;
			w = preferredSize.width + buttonHorizontalPadding;
		} else {
			w = dimension.width;
		}
		int h = dimension.height;

		// On Mac without the Lorvoria look, 6 pixels are added to the height.
		buttonSelectionPadding = !this.options.useLorvoriaLookAndFeel && EditorUtils.isMac(mode) ? 6 : 0;
		return new Dimension(w, h + buttonSelectionPadding);
	}

	public void setSelected(boolean selected)
	{
		super.setSelected(selected);
		// While the mouse is not over the button, the border mirrors the selection. During hover,
		// the hover listener owns it.
		if(isBorderlessHover() &&
		   Boolean.FALSE.equals(getClientProperty(hoverKey)))
		{
			setBorderPainted(selected);
		}
	}

	public final void setBorderPainted(boolean b)
	{
		// In borderless-hover mode a disabled button never paints a border.
		super.setBorderPainted(b && (!isBorderlessHover() || isEnabled()));
	}

	/**
     *  Sets the action for the ToolbarToggleButton.
     * @param a The action to associate with the ToolbarToggleButton.
          *
     **/
	public final void setAction(Action a)
    {
	    // Get the current associated action
	    final Action action = getAction();

	    // Get rid of existing listener
	    if(action != null) {
		    // The old action must stop updating this button once it is replaced.
		    action.removePropertyChangeListener(this.propertyListener);
	    }

	    // See if the action doesn't allow text.
        final LorvoriaAction lorvoriaAction = (LorvoriaAction) a;
	    // The new action must be an LorvoriaAction; any other Action throws ClassCastException here.
	    if(!lorvoriaAction.allowsText())
	    {
			// Set before super.setAction so configuring from the action does not copy its name in
			// as button text.
			putClientProperty("hideActionText", Boolean.TRUE);
			// This calls super.setText directly because the override casts getAction(), which here
			// is still the old action or null.
			super.setText(null);
	    }

	    // And the action.
	    super.setAction(a);

	    // Hook up the listener
	    a.addPropertyChangeListener(this.propertyListener);

	    // Do not accept mnemonic
	    setMnemonic(-1);

	    // Store the accelerator key for later
	    this.acceleratorKey = (KeyStroke) a.getValue("AcceleratorKey");
    }

   /**
    *  Use the action passed to configure this ToolbarToggleButton. This is triggered
    *   by calls to setAction. Overridden to use specific names and values.
    *
    * @param a The action to use to configure this ToolbarToggleButton
    */
	protected void configurePropertiesFromAction(Action a)
	{
		// Swing's configuration runs first, then icon and tooltip are applied. The icon is only
		// replaced when the action has one, so an earlier icon stays otherwise.
		super.configurePropertiesFromAction(a);
		Icon	icon;

		// Set the image
		if((icon = ((Icon) a.getValue("SmallIcon"))) != null) {
			setIcon(icon);
		}

		// Set the tip text
		setToolTipText((String) a.getValue("Name"));

		if(a instanceof LorvoriaAction) {
			// For other actions the selection is left as it was.
			setSelected(((LorvoriaAction) a).isSelected());
		}
	}

   /**
    *  Sets the text to show.  If the underlying action says
    *  not to display text, the text is set to null.
    * @param label The text to show.
    */
	public void setText(String label)
	{
		// Casts the current action, so this is only valid while an LorvoriaAction is set.
		super.setText( ((LorvoriaAction) getAction()).allowsText() ? label : null );
	}

	/**
	* Makes processMouseEvent publicly callable.
	*/
	public void processMouseEvent(MouseEvent event)
    {
        super.processMouseEvent(event);
	}

    final class ActionPropertyListener implements PropertyChangeListener
    {
	    // A reference back to the ToolbarToggleButton object
	    private ToolbarToggleButton owner;

	    private ActionPropertyListener() {
		    // The listener reaches the button only through this field.
		    this.owner = ToolbarToggleButton.this;
	    }

        /**
        * Keeps the button in step with the selection, name and text settings of its action.
        */
	   public final void propertyChange(PropertyChangeEvent e)
       {
		   String key = e.getPropertyName();

           if (key.equals("selected")) {
	           // A null or non-Boolean new value counts as not selected.
	           this.owner.setSelected(Boolean.TRUE.equals(e.getNewValue()));
	    	} else if (key.equals("Name")) {
	           this.updateTooltipAndText((String) e.getNewValue());
	    	} else if (key.equals("allowtext")) {
	           // Reapplying the name makes setText check allowsText again, showing or clearing the
	           // label.
	           this.updateTooltipAndText((String) this.owner.getAction().getValue("Name"));
	    	}
       }

       private void updateTooltipAndText(String newText) {
	       this.owner.setToolTipText(newText);
	       this.owner.setText(newText);
       }
	 }

	 /**
	  * Returns an array of registered keystrokes. Overridden to return
	  * the accelerator key we stored earlier.
	  */
	 public KeyStroke[] getRegisteredKeyStrokes()
	 {
		 // The accelerator is read only in setAction; later changes to the action's
		 // "AcceleratorKey" are not picked up, since the property listener ignores them.
		 if (acceleratorKey == null)
		 {
			 // A shared empty array, so callers never get null and nothing is allocated.
			 return noKeyStrokes;
		 }
		 else
		 {
			 // A new array on each call, so changing it does not change the stored key.
			 return new KeyStroke[]{acceleratorKey};
		 }
	 }


	 /**
	  * Override this to allow Swing to map the action's keystroke correctly.
	  */
	 public int getConditionForKeyStroke(KeyStroke ks)
	 {
		 // The accelerator fires whenever the window has focus, not only when this button does.
		 return ks.equals(acceleratorKey) ? WHEN_IN_FOCUSED_WINDOW : super.getConditionForKeyStroke(ks);
	 }
}
