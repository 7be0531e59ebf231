/*
 * Produces the sub-items of a color menu; each item carries a parsed Color and a listener that
 * raises the configured event with that color's name. createStaticSubItems tries three sources in
 * order: colors listed for this menu under a menu bar entry, then the wysiwygEditor.colorPalette
 * node, then three built-in swatch arrays. Every item is made by createColorAction or
 * createMoreColorsAction, and both use bindListener, so the listener and event index given to the
 * constructor decide what a click does.
 */
package app.editor;

import com.lorvoria.editlive.common.EventListener;
import com.lorvoria.editlive.java2.config.ConfigSettings;
import com.lorvoria.editlive.java2.editor.actionhandler.LorvoriaAction;
import com.lorvoria.editlive.java2.editor.actionhandler.TextEventActions;

import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.swing.Icon;
import javax.swing.text.html.StyleSheet;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Turns an ordinary action into a means by which a color can be chosen from a
 * list.
 */
public class ColorMenuAction extends LorvoriaAction {

  /**
   * Built-in swatches, used only when no palette is configured. They appear as theme, shade and
   * standard groups separated by disabled items.
   */
  private static final String[] themeColors = { "#ffffff", "#000000", "#FAF3E8", "#1F497D", "#5C83B4", "#C0504D",
      "#9DBB61", "#8066A0", "#4BACC6", "#F59D56" };

  private static final String[] shadeColors = { "#D8D8D8", "#7F7F7F", "#BBB6AE", "#C7D1DE", "#D6E0EC", "#EFD3D2",
      "#E6EED7", "#DFD8E7", "#D2EAF0", "#FCE6D4", "#BFBFBF", "#727272", "#A29D96", "#8FA4BE", "#ADC1D9", "#DFA7A6",
      "#CEDDB0", "#BFB2CF", "#A5D5E2", "#FACEAA", "#A5A5A5", "#595959", "#7D7974", "#57769D", "#84A2C6", "#CF7B79",
      "#B5CC88", "#9F8CB7", "#78C0D4", "#F7B580", "#8C8C8C", "#3F3F3F", "#575551", "#17365D", "#456287", "#903C39",
      "#758C48", "#604C78", "#388194", "#B77540", "#7F7F7F", "#262626", "#3E3C3A", "#0F243E", "#2E415A", "#602826",
      "#4E5D30", "#403350", "#255663", "#7A4E2B" };

  private static final String[] standardColors = { "#BA1419", "#ED1C24", "#FFC20E", "#FFF200", "#9DDA4E", "#22B14C",
      "#00B7EF", "#0072BC", "#2F3699", "#6F3198" };

  /* --== Constructors ==-- */
  public ColorMenuAction(final ConfigSettings config, final EventListener l, final String menuName, final Icon icon,
      final int eventIndex) {
    super(menuName, icon);
    this.listener = l;
    this.eventIndex = eventIndex;
    this.config = config;
    this.menuName = menuName;
  }

  /* --== LorvoriaAction Members ==-- */
  protected List<LorvoriaAction> createStaticSubItems() {

    // Colors configured for this menu in the menu bar take priority
    final List<Map<String, String>> buttonArray = config.getSettingMaps("menuBar");
    // Menu bar entries are checked in order, and an entry's name overrides its XMLID when the
    // config path is formed. The first entry whose submenu yields at least one color wins.
    for (final Map<String, String> button : buttonArray) {
      String xmlId = button.get("XMLID");
      final String buttonName = button.get("name");
      if (buttonName != null) {
        xmlId = buttonName;
      }
      final Node node = config.getChildNode("menuBar." + xmlId + ".subMenu", menuName);
      if (node != null) {
        final List<LorvoriaAction> subActions = new ArrayList<LorvoriaAction>();
        final NodeList actions = node.getChildNodes();
        final StyleSheet css = new StyleSheet();
        for (int i = 0; i < actions.getLength(); i++) {
          final Node colorEntry = actions.item(i);
          // Only element children count, so text and comment nodes between entries are skipped.
          if (colorEntry.getNodeType() == Node.ELEMENT_NODE) {
            final Element eColorEntry = (Element) colorEntry;
            final String colorName = eColorEntry.getAttribute("name");
            subActions.add(createColorAction(css, colorName));
          }
        }
        // An entry with no color elements falls through to the next entry instead of returning an
        // empty menu. Colors matched from the menu bar always get the more-colors item.
        if (!subActions.isEmpty()) {
          subActions.add(createMoreColorsAction());
          return subActions;
        }
      }
    }

    // Otherwise use the configured palette, or the built-in swatches
    final List<LorvoriaAction> subActions = new ArrayList<LorvoriaAction>();
    final Node actions = config.getNode("wysiwygEditor.colorPalette");
    if (actions == null) {
      // A single disabled action instance serves as both separators.
      final LorvoriaAction seperator = new LorvoriaAction();
      seperator.setEnabled(false);
      addSwatches(subActions, themeColors);
      subActions.add(seperator);
      addSwatches(subActions, shadeColors);
      subActions.add(seperator);
      addSwatches(subActions, standardColors);
    } else {
      final NodeList colors = actions.getChildNodes();
      final StyleSheet css = new StyleSheet();
      for (int i = 0; i < colors.getLength(); i++) {
        final Node colorEntry = colors.item(i);
        final NamedNodeMap attributes = colorEntry.getAttributes();
        // text and comment nodes have no attributes
        final Node colorName = attributes == null ? null : attributes.getNamedItem("name");
        if (colorName != null) {
          subActions.add(createColorAction(css, colorName.getNodeValue()));
        }
      }
      // Only the configured palette can leave out the more-colors item; the built-in swatches
      // always end with it.
      boolean showMoreColors = config.isShowMoreColors();
      if (!showMoreColors) {
        return subActions;
      }
    }

    subActions.add(createMoreColorsAction());
    return subActions;
  }

  /* --== Private Members ==-- */
  private final EventListener listener;

  private final int eventIndex;

  private final ConfigSettings config;

  private final String menuName;

  /**
   * Bound with a null color name, so the raised event carries no color value.
   */
  protected LorvoriaAction createMoreColorsAction() {
    final LorvoriaAction moreColors = new LorvoriaAction(ResourceStrings.getString(299));
    bindListener(null, moreColors);
    return moreColors;
  }

  /**
   * Creates one StyleSheet per group, used to parse the hex strings into Color values.
   */
  private void addSwatches(final List<LorvoriaAction> subActions, final String[] swatchColors) {
    final StyleSheet css = new StyleSheet();
    for (final String swatch : swatchColors) {
      subActions.add(createColorAction(css, swatch));
    }
  }

  /**
   * A null StyleSheet skips the color value, leaving an entry with only its name.
   */
  protected LorvoriaAction createColorAction(final StyleSheet css, final String colorName) {
    final LorvoriaAction colourEntryAction = new LorvoriaAction(colorName);
    if (css != null) {
      colourEntryAction.putValue("color", css.stringToColor(colorName));
    }
    bindListener(colorName, colourEntryAction);
    return colourEntryAction;
  }

  /**
   * With no listener, the entry is created but clicking it does nothing. Otherwise a click raises
   * the event at eventIndex with colorName as its value.
   */
  private void bindListener(final String colorName, final LorvoriaAction colourEntryAction) {
    if (listener != null) {
      final ActionListener lw = ActionListenerWrapper.wrap(TextEventActions.forEventAndValue(listener, eventIndex,
          colorName));
      colourEntryAction.addActionListener(lw);
    }
  }
}
