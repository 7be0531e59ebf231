/*
 * Opens the end-user help. On each click it works out a help page address from the "value"
 * property of the action that fired, or uses a built-in default when that is absent. It then
 * raises a link-clicked event carrying the address to the listener given at construction.
 */
package app.editor;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.common.EventListener;
import com.lorvoria.editlive.common.TextEvent;
import com.lorvoria.editlive.java2.editor.actionhandler.LorvoriaAction;

import java.awt.event.ActionEvent;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.Icon;

public class HelpAction extends LorvoriaAction {
	private static final Log log = LogFactory.getLog(HelpAction.class);
	private String baseUrl;
	private final String helpBaseUrl;
	private final EventListener listener;

	public HelpAction(String name, Icon icon, EventListener listener, String helpBaseUrl) {
		super(name, icon);
		this.listener = listener;
		this.helpBaseUrl = helpBaseUrl;
		// Holds the result of getLanguage, which is joined with "/index.html" when the final
		// address is resolved.
		this.baseUrl = ResourceStrings.getLanguage();
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		Object source = e.getSource();
		// The "value" property is read from the source action (or the clicked item's action) when
		// there is one, so a shared handler can serve several menu items.
		Action actionSource = source instanceof Action ? (Action) source
				: source instanceof AbstractButton ? ((AbstractButton) source).getAction() : this;
		String endUserHelpURL = null;
		// A missing or empty value selects the default address. Otherwise an index.html value is
		// used as it is, and any other value is resolved against helpBaseUrl when one was given.
		String rawHelpURL = (String)actionSource.getValue("value");
		if (rawHelpURL == null || rawHelpURL.isEmpty()) {
			endUserHelpURL = "http://www.vendor.example/enduserhelp/editlive/";
			String version = EditorUtils.getMajorMinorVersionNumber();
			if ("internal".equals(version))
			{
				// An "internal" version string is replaced by a fixed one, so the default address
				// still gets its version segment.
				version = "9.0";
			}
			endUserHelpURL += "v" + version + '/';
		}
		else {
			if (isIndexPage(rawHelpURL)) {
				log.warn("Note: End User Help specified via configuration file is for EditLive! v6.6 or less.  Consult EditLive! SDK for information on loading internationalized End User Help. ");
			} else {
				if (helpBaseUrl == null) {
					endUserHelpURL = rawHelpURL;
				} else {
					endUserHelpURL = UrlEncoder.resolveRelative(helpBaseUrl, rawHelpURL);
				}
			}
		}

		String baseurl = endUserHelpURL;
		// Addresses that do not already name an index page get the language folder and index.html
		// resolved against the base worked out above.
		if (!isIndexPage(rawHelpURL)) {
			rawHelpURL = UrlEncoder.resolveRelative(baseurl, baseUrl + "/index.html");
		}
		endUserHelpURL = rawHelpURL;
		// If resolution yields an empty string, the base address is used instead.
		if (baseurl != null && endUserHelpURL.isEmpty()) {
			log.warn("End User Help URL was not valid, so will use the baseUrl: " + baseurl);
			endUserHelpURL = baseurl;
		}
		TextEvent event = EditorEvents.create(TextEvent.LINK_CLICKED, endUserHelpURL);
		listener.raiseEvent(event);
	}

	private static boolean isIndexPage(String url) {
		return url != null && url.contains("index.html");
	}

}
