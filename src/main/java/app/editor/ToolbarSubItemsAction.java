package app.editor;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.java2.config.ConfigSettings;
import com.lorvoria.editlive.java2.editor.actionhandler.ActionManager;
import com.lorvoria.editlive.java2.editor.actionhandler.LorvoriaAction;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * This class produces a list of actions from a static toolbar definition and
 * gives it to a parent action as children.
 */
public class ToolbarSubItemsAction extends LorvoriaAction {

	private final Log log = LogFactory.getLog(ToolbarSubItemsAction.class);

	/**
	 * Only these four attributes are copied from each toolbar item element into the map handed to
	 * the action manager.
	 */
	private static String[] attributeNames = new String[] {
		"name",
		"text",
		"action",
		"value" };

	private final ConfigSettings config;
	private final ActionManager handler;
	private final String toolbarSuffix;


	public ToolbarSubItemsAction(ActionManager handler, ConfigSettings config, String toolbarSuffix) {
		this.config = config;
		this.handler = handler;
		this.toolbarSuffix = toolbarSuffix;
	}


	/* inheritDoc */
	@Override
	public List<LorvoriaAction> createStaticSubItems() {
		List items = new ArrayList();
		for (Map toolbarProperties :  config.getSettingMaps("toolbars") ) {
			String xmlId = (String)toolbarProperties.get("XMLID");
			// The "name" entry, when present, replaces XMLID as the key used to build the config
			// path.
			String grouping = xmlId;
			final String name;
			if ((name = (String)toolbarProperties.get("name")) != null) {
				grouping = name;
			}
			// we get the config node under one of two aliases
			Node toolbarNode;
			// The node is first looked up under the plain suffix and, only if that returns null,
			// under the same suffix prefixed with "tlb".
			if ((toolbarNode = config.getChildNode("toolbars." + grouping + ".customToolbarComboBox", this.toolbarSuffix)) == null)
			{
				toolbarNode = config.getChildNode("toolbars." + grouping + ".customToolbarComboBox", "tlb" + this.toolbarSuffix);
			}
			if (toolbarNode != null) {
				// Each child node becomes a Maybe; non-element children such as text or comments
				// come back empty and are dropped by the flatten below.
				final List subItemList = NodeLists.mapNodes(nodeConverter, toolbarNode.getChildNodes());

				items.addAll(Lists.mapList(ActionLookup.actionExtractor, (Collection)Options.flattenToList(subItemList)));
				// Stopping here means that if two toolbars define the combo box, only the first
				// one in setting-map order contributes items.
				break; // found a toolbar, we can stop now
			}
		}
		return items;
	}



	private final Mapper<Node, Maybe<ActionEntry>> nodeConverter = new Mapper<Node, Maybe<ActionEntry>>() {
		@Override
		public Maybe<ActionEntry> apply(Node item) {
			return convertNode(item);
		}
	};

	/**
	 * Returns empty for anything that is not an element, so whitespace between item tags produces
	 * no action.
	 */
	final Maybe<ActionEntry> convertNode(Node item) {
		if (item.getNodeType() == Node.ELEMENT_NODE) {
			Element itemElem = (Element)item;

			// Set up a map to hold the attributes from the XML for the action
			final Map toolbarElemAtt = new HashMap();

			// copy the attributes used by toolbar items
			for (String attName : attributeNames) {
				toolbarElemAtt.put(attName, itemElem.getAttribute(attName));
			}

			// make sure names aren't null
			if (null == toolbarElemAtt.get("name")) {
				log.debug("Detected null name!: + " + itemElem);
				toolbarElemAtt.put("name","");
			}

			// Every element child yields an action, even if all four copied attributes are empty.
			return Maybe.some(handler.createAction(toolbarElemAtt));
		}
		return Maybe.empty();
	}
}
