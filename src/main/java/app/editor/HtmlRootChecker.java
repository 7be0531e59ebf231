/*
 * Runs the colour contrast check once per document by matching only the root HTML element. Every
 * other element, and the document-level pass, returns no issues.
 */
package app.editor;

import com.lorvoria.editlive.java2.config.ConfigItem;
import com.lorvoria.editlive.model.DocumentManager;

import java.nio.charset.Charset;
import java.util.Collections;
import java.util.List;

import javax.swing.text.BadLocationException;
import javax.swing.text.Element;
import javax.swing.text.html.HTML;

public final class HtmlRootChecker implements AccessibilityChecker {
	
	/**
	 * The tag comes from the document manager's element info, not from the Swing element's own
	 * name.
	 */
	public List<AccessibilityIssue> check(final Element elem, final DocumentManager dm, Charset charset, boolean preview) throws BadLocationException {
		HTML.Tag tag = dm.getElementInfo(elem).getTag();
		if (tag == HTML.Tag.HTML) {
			return WcagAChecks.createColorContrast().checkElement(elem);
		}
		return Collections.emptyList();
	}

	public List<AccessibilityIssue> checkDocument(DocumentManager dm, boolean preview) throws BadLocationException {
		return Collections.emptyList();
	}

	public void configure(ConfigItem item) {
		// don't care here
	}
}
