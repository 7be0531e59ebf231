/*
 * Drives one of three font menus, chosen by the type argument: the event handling pairs 0 with
 * style updates, 1 with font name updates and 2 with font size updates. raiseEvent updates the
 * expanded flag, the style list and the current selection. selectValue marks the matching sub item
 * selected; if nothing matches, it stores the name so getSubItems adds an extra selected entry for
 * it. getSubItems rebuilds the list on every call: the extra entry, then the default item and
 * StyleActionManager's styles for type 0, or all FontConfigActions actions otherwise. Change
 * events named "subitems", "selected" and "cleanup" tell views to refresh.
 */
package app.editor;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.common.EditorController;
import com.lorvoria.editlive.common.EventListener;
import com.lorvoria.editlive.common.TextEvent;
import com.lorvoria.editlive.java2.editor.actionhandler.LorvoriaAction;
import com.lorvoria.editlive.java2.editor.actionhandler.TextEventActions;

import java.util.ArrayList;
import java.util.List;

import javax.swing.Icon;
import javax.swing.text.Element;

/**
 * Selection action for the style, font name or font size options, keeping
 * the sub items in step with the current selection.
 */
public class FontAction extends LorvoriaAction implements EventListener {
    private final Log log = LogFactory.getLog(FontAction.class);

    /**
     * Supplies the type and the per-type actions; every type check in this class reads it.
     */
    private final FontConfigActions fontOptions;
    /**
     * Name from the last selection that matched no sub item. While it is non-null and non-empty,
     * getSubItems shows it as an extra selected first entry.
     */
    private String currentValue;
    /**
     * Cached extra entry, rebuilt only when currentValue no longer equals its "value", so repeated
     * menu builds reuse one action.
     */
    private LorvoriaAction selectedItem;
    /**
     * True after a text view event, false after a design view event; for type 0 it hides the
     * default item and is passed to the menu and to ClassItem entries.
     */
    private boolean selectedFlag;
    /**
     * Refilled on each populate event, emptied on clean-up, and passed to menu.setStyles after
     * each change.
     */
    private final List<ClassItem> items = new ArrayList<>();
    private final boolean trackSelection;
    private StyleActionManager menu;
    private LorvoriaAction defaultItem;
    /**
     * Starts empty; becomes null when a selection event carries no name.
     */
    private String lastValue = "";


    public FontAction(final EditorController controller, int type, EventListener listener, Icon icon) {
    	// Passed to lookupStyles whenever style actions are built.
    	this.trackSelection = controller.getConfig().isOutputMarkup();
    	this.fontOptions = new FontConfigActions(controller, type, listener);
        // Only type 0 gets a menu, a default item and a clean-up listener. For other types these
        // stay null, and each use of them here is behind a type 0 check.
        if (type == 0) {
        	putValue("border", Boolean.TRUE);
        	this.menu = new StyleActionManager(fontOptions, true);
        	// The default item removes formatting when chosen, and is drawn with a border in the
        	// heading font.
        	defaultItem = new LorvoriaAction(ResourceStrings.getString(333), icon);
            defaultItem.putValue("border", Boolean.TRUE);
            defaultItem.putValue("fontface", Fonts.getHeadingFont());
            defaultItem.addActionListener(ActionListenerWrapper.wrap(TextEventActions.forEvent(listener, TextEvent.REMOVE_FORMATTING_ACTION)));
            controller.eventBroadcaster.addListener(new EventListener() {
				@Override
				public void raiseEvent(TextEvent event) {
					// On clean-up the style list is emptied and handed to the menu, then "cleanup"
					// is fired so views drop the old styles.
					if (event.getActionCommand() == TextEvent.CLEAN_UP) {
						items.clear();
						menu.setStyles(items);
						FontAction.this.firePropertyChange("cleanup", null, null);
					}
				}
            });
        }
    }

    @Override
    public List<LorvoriaAction> getSubItems() {
        List items = new ArrayList();
        if (currentValue != null && currentValue.length() > 0) {
            // A new entry is made when none exists or the stored one's "value" differs, for
            // example after selecting "Verdana" and then "Arial".
            if (selectedItem == null || !currentValue.equals(selectedItem.getValue("value"))){
                selectedItem = fontOptions.createAction(currentValue, currentValue);
                selectedItem.setSelected(true);
            }
            if (selectedItem instanceof ClassItem) {
                ((ClassItem)selectedItem).setForceStyle(selectedFlag);
            }
            items.add(selectedItem);
        }

        if (fontOptions.getType() == 0) {
            // The default item is listed only while not expanded, that is in design view.
            if (!selectedFlag) {
                items.add(defaultItem);
            }
            menu.collectActions(items);
        } else {
        	// Types other than 0 list every FontConfigActions action in index order, after the
        	// optional extra entry.
        	for (int x = 0; x < fontOptions.getActionCount(); x++) {
        		items.add(fontOptions.getAction(x));
        	}
        }
        return items;
    }

    /**
     * Converts the HTML font sizes 1 to 7 to their CSS size keywords.
     *
     * @param sFontSize The font size.
     * @return the size keyword in the case of 1-7, or else the value passed in.
     */
    private String normalizeFontSize(String sFontSize) {
    	// Only single-character digit strings are converted: "3" gives "small" and "7" gives
    	// "xx-large", while "8", "0" and "12" come back unchanged.
    	if (sFontSize.length()==1 && Character.isDigit(sFontSize.charAt(0))) {
    		try {
				int iFontSize = Integer.parseInt(sFontSize);

				switch (iFontSize) {
					case 1:
						return "xx-small";
					case 2:
						return "x-small";
					case 3:
						return "small";
					case 4:
						return "medium";
					case 5:
						return "large";
					case 6:
						return "x-large";
					case 7:
						return "xx-large";
				}
    		} catch (NumberFormatException nfe) {
    			log.debug("Expected font size to be a number but it wasn't.", nfe);
    		}
    	}
    	return sFontSize;
    }

    @Override
    public void raiseEvent(TextEvent event) {
        // View switching is handled for every type and does not end the checks below, so one event
        // can pass through both.
        if (event.getActionCommand() == TextEvent.TEXT_VIEW_ACTION) {
            setExpanded(true);
        }
        else if (event.getActionCommand() == TextEvent.DESIGN_VIEW_ACTION) {
            setExpanded(false);
        }
        if (fontOptions.getType() == 2 && event.getActionCommand() == TextEvent.FONT_SIZE_UPDATE) {
            // A size update without a value is treated as "small". Numeric sizes become keywords
            // so they compare equal to the listed options.
            selectValue(normalizeFontSize(event.getExtraString() == null ? "small" : event.getExtraString()));
        }
        else if (fontOptions.getType() == 1 && event.getActionCommand() == TextEvent.FONT_NAME_UPDATE) {
            // A font name update without a value falls back to the fixed default face name.
            selectValue(event.getExtraString() == null ? "Times New Roman" : event.getExtraString());
        }
        else if (fontOptions.getType() == 0) {
            switch (event.getActionCommand()) {
                case TextEvent.POPULATE_STYLES_COMBO:
                    // The event carries the styles in use. lookupStyles turns them into actions,
                    // which replace the previous list and go to the menu.
                    List currentStyles = (List)event.getExtraObject();
                    items.clear();
                    ArrayList actions = StyleActionManager.lookupStyles(currentStyles, trackSelection, fontOptions);
                    items.addAll(actions);
                    menu.setStyles(items);
                    break;
                case TextEvent.CURRENT_ELEMENT_UPDATE:
                	// A null element is passed on as well; extra objects of other types are
                	// ignored.
                	if (event.getExtraObject() == null || event.getExtraObject() instanceof Element) {
                		menu.setElement((Element)event.getExtraObject());
                	}
                    break;
                case TextEvent.FONT_STYLE_UPDATE:
                    selectValue(event.getExtraString());
                    break;
            }
        }
    }

    private void setExpanded(boolean flag) {
        selectedFlag = flag;
        if (fontOptions.getType() == 0) {
            menu.setForceStyle(flag);
        }
    }

    private void selectValue(String sName) {
        // Null-safe comparison that returns early when the name repeats the previous one, so an
        // unchanged selection fires no events.
        if (lastValue == null ? sName == null : lastValue.equals(sName)) {
            return;
        }
        lastValue = sName;
        String savedValue = currentValue;
        // Cleared during the scan so getSubItems leaves out the extra entry and only the real
        // options are matched; it is restored after the loop.
        currentValue = null;
        boolean foundMatch = false;
        for (LorvoriaAction action : getSubItems()) {
        	String value = (String)action.getValue("value");

        	// Normalize the font sizes that we work with, since some may be stored as numbers
        	// which refer to the HTML font sizes. Let's convert these to size keywords
        	// so that they match the ones which are listed if you actually select the font
        	// size option in the toolbar.
        	if (fontOptions.getType() == 2) {
        		value = normalizeFontSize(value);
        	}

            // A case-insensitive exact match selects the item, so "arial" matches "Arial".
            boolean match = sName != null && value != null && sName.equalsIgnoreCase(value);
            if (!match && value != null) {
                String sPrefix = prefixBeforeDot(value);
                String suffix = suffixAfterDot(value);
                // Otherwise names match on the part from the first dot. An option ".intro" has no
                // prefix and so matches "p.intro"; the option "div.intro" does not, because its
                // prefix differs.
                if (sName != null && suffix != null && suffix.equalsIgnoreCase(suffixAfterDot(sName))) {
                    match = sPrefix == null || sPrefix.equalsIgnoreCase(prefixBeforeDot(sName));
                }
            }
            if (match) {
                foundMatch = true;
                action.setSelected(true);
            } else {
                action.setSelected(false);
            }
        }
        currentValue = savedValue;
        // With no match, the name becomes the extra entry and "subitems" fires so the menu is
        // rebuilt. A match clears it, so no duplicate entry appears.
        if ((!foundMatch) && (currentValue == null || !currentValue.equals(sName))) {
            currentValue = sName;
            firePropertyChange("subitems", null, null);
        } else if (foundMatch) {
            currentValue = null;
        }
        // Fires on every call that gets past the repeat check, whether or not a match was found.
        firePropertyChange("selected", Boolean.FALSE, Boolean.TRUE);
    }

    private static String suffixAfterDot(String s) {
        int dotIndex;
        if ((dotIndex = s.indexOf('.')) >= 0) {
            // Keeps the dot, so "p.intro" gives ".intro"; a name with no dot gives null.
            return s.substring(dotIndex);
        }
        return null;
    }

    private static String prefixBeforeDot(String s) {
        int dotIndex;
        // A leading dot gives null, so ".intro" has no prefix and matches any name with the same
        // suffix.
        if ((dotIndex = s.indexOf('.')) > 0) {
            return s.substring(0, dotIndex);
        }
        return null;
    }
}
