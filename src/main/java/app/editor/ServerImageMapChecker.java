/*
 * Reports server-side image maps. An img element carrying ismap gets the results of two Section
 * 508 checks, while other elements and the document pass yield none.
 */
package app.editor;

import com.lorvoria.editlive.java2.config.ConfigItem;
import com.lorvoria.editlive.model.DocumentManager;
import com.lorvoria.editlive.model.ElementInfo;

import java.nio.charset.Charset;
import java.util.Collections;
import java.util.List;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Element;
import javax.swing.text.html.HTML;

/**
 * Reports server-side image maps.
 */
public final class ServerImageMapChecker implements AccessibilityChecker {

	public List<AccessibilityIssue> check(Element elem, DocumentManager dm, Charset charset, boolean preview) throws BadLocationException {
		ElementInfo ei = dm.getElementInfo(elem);
		// Unknown custom tags whose info maps them to IMG are skipped.
		if (ei.getTag() == HTML.Tag.IMG && !ei.isUnknownCustomTag()) {
			AttributeSet aSet = elem.getAttributes();
			Object ismap = aSet.getAttribute(HTML.Attribute.ISMAP);
			// The attribute only has to be present, so an empty ismap value still triggers the
			// checks.
			if (ismap != null) {
				return AccessibilityCheck.runChecks(elem, Section508Checks.createRuleE(), Section508Checks.createWarning());
			}
		}
		return Collections.emptyList();
	}

	public List<AccessibilityIssue> checkDocument(DocumentManager dm, boolean preview) throws BadLocationException {
		return Collections.emptyList();
	}

	public void configure(ConfigItem item) {
	}

}
