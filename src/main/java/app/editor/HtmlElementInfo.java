/*
 * Answers ElementInfo queries about one Swing text Element by passing each question to
 * ElementUtils or to the writer's attribute formatter.
 */
package app.editor;

import com.lorvoria.editlive.common.ElementUtils;
import com.lorvoria.editlive.java2.config.ConfigSettings;
import com.lorvoria.editlive.java2.editor.EditLiveWriter;
import com.lorvoria.editlive.model.ElementInfo;

import javax.swing.text.Element;
import javax.swing.text.html.HTML;

public final class HtmlElementInfo implements ElementInfo {
	private final Element element;

	public HtmlElementInfo(Element element) {
		this.element = element;
	}

	@Override public HTML.Tag getTag() {
		return ElementUtils.getTag(element);
	}

	@Override public boolean isUnknownCustomTag() {
		// The element counts as an unknown custom tag exactly when ElementUtils treats it as a
		// custom image.
		return ElementUtils.isCustomImage(element);
	}

	@Override public boolean isScriptTag() {
		return ElementUtils.isScriptImage(element);
	}

	@Override public String getAttributesAsString() {
		// No ConfigSettings are supplied, and the cast fixes the parameter type of the null
		// argument.
		return EditLiveWriter.attributesToString(element.getAttributes(), (ConfigSettings)null);
	}

	@Override public int getAttributeAsInt(HTML.Attribute pAttr) {
		return ElementUtils.getIntAttribute(element, pAttr);
	}
}
