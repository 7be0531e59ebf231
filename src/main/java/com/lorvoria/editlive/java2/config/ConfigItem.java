package com.lorvoria.editlive.java2.config;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * One element of the XML configuration: its name, its attributes as settings and its child
 * elements as child items. Names are matched ignoring case, as XmlConfig matches paths.
 */
public final class ConfigItem {

    private final Element element;

    public ConfigItem(Element element) {
        this.element = element;
    }

    public Element getElement() {
        return element;
    }

    public String getName() {
        return element.getNodeName();
    }

    /**
     * The named attribute, or null when the element has none.
     */
    public String getSetting(String name) {
        NamedNodeMap attributes = element.getAttributes();
        for (int i = 0; i < attributes.getLength(); i++) {
            Node attribute = attributes.item(i);
            // Attribute names match ignoring case; the first match in the attribute map wins.
            if (attribute.getNodeName().equalsIgnoreCase(name)) {
                return attribute.getNodeValue();
            }
        }
        return null;
    }

    /**
     * Only "true" or "false", ignoring case, override the default.
     */
    public boolean getSettingAsBoolean(String name, boolean defaultValue) {
        String value = getSetting(name);
        // A missing setting (null) and any other text, such as "yes", fall through to the default.
        if ("true".equalsIgnoreCase(value)) {
            return true;
        }
        if ("false".equalsIgnoreCase(value)) {
            return false;
        }
        return defaultValue;
    }

    /**
     * All attributes, by name, in document order.
     */
    public Map<String, String> getSettings() {
        // The linked map keeps insertion order. Keys keep their case here, unlike the case-blind
        // lookup of getSetting.
        Map<String, String> settings = new LinkedHashMap<String, String>();
        NamedNodeMap attributes = element.getAttributes();
        for (int i = 0; i < attributes.getLength(); i++) {
            settings.put(attributes.item(i).getNodeName(), attributes.item(i).getNodeValue());
        }
        return settings;
    }

    public List<ConfigItem> getAllChildItems() {
        return getChildItems(null);
    }

    /**
     * The child elements with the given name; a null name takes them all.
     */
    public List<ConfigItem> getChildItems(String name) {
        List<ConfigItem> items = new ArrayList<ConfigItem>();
        NodeList children = element.getChildNodes();
        for (int i = 0; i < children.getLength(); i++) {
            Node child = children.item(i);
            // Only element nodes count, so text, whitespace and comments between elements are
            // skipped.
            if (child.getNodeType() == Node.ELEMENT_NODE
                    && (name == null || child.getNodeName().equalsIgnoreCase(name))) {
                // Each call makes new wrappers, so items from two calls are never the same
                // objects.
                items.add(new ConfigItem((Element) child));
            }
        }
        return items;
    }

    /**
     * The first child element with the given name, or null.
     */
    public ConfigItem getFirstChildItem(String name) {
        List<ConfigItem> items = getChildItems(name);
        return items.isEmpty() ? null : items.get(0);
    }

    /**
     * The first child element with the given name whose setting has the given value, or null.
     */
    public ConfigItem getFirstChildItemWithSetting(String name, String settingName, String settingValue) {
        for (ConfigItem item : getChildItems(name)) {
            // settingValue must not be null. A child that lacks the setting gives null here and
            // never matches.
            if (settingValue.equals(item.getSetting(settingName))) {
                return item;
            }
        }
        return null;
    }

    /**
     * The setting of the first child element with the given name, or null when either is absent.
     */
    public String getSettingFromFirstChildItem(String name, String settingName) {
        ConfigItem item = getFirstChildItem(name);
        return item == null ? null : item.getSetting(settingName);
    }
}
