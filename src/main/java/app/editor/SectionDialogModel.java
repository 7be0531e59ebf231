/*
 * Holds the Swing models behind the section dialog and converts between them and an attribute map.
 * The constructor reads width, id and float from the map into the models, and getAttributes builds
 * a fresh map from their current state. Width is kept as number text plus a pixel or percent
 * choice, and float as one of three options. The specify-width toggle enables or disables the unit
 * buttons and any bound text field.
 */
package app.editor;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;

import java.util.HashMap;
import java.util.Map;

import javax.swing.ButtonGroup;
import javax.swing.ButtonModel;
import javax.swing.ComboBoxModel;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JToggleButton;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.JTextComponent;
import javax.swing.text.PlainDocument;
import javax.swing.text.html.CSS;
import javax.swing.text.html.HTML;

public class SectionDialogModel
{
	private static final Log log = LogFactory.getLog(SectionDialogModel.class);
	
	public SectionDialogModel(final Map<Object, Object> attrs)
	{
		// The listener is registered before the map is read, so the setSelected(true) below also
		// enables the width controls. setSelected(false) on an already unselected model fires
		// nothing, hence the explicit setWidthEnabled(false) in the else branch.
		specifyWidthModel.addChangeListener(new ChangeListener()
		{
			@Override public final void stateChanged(ChangeEvent e)
			{
				setWidthEnabled(specifyWidthModel.isSelected());
			}
			
		});
		ButtonGroup group = new ButtonGroup();
		percentModel.setGroup(group);
		pixelsModel.setGroup(group);
		
		if (attrs.containsKey(CSS.Attribute.WIDTH))
		{
			specifyWidthModel.setSelected(true);
			String width = (String) attrs.get(CSS.Attribute.WIDTH);
			// For example "120px" selects pixels and keeps "120", and "50%" selects percent and
			// keeps "50". "3em" selects pixels and is passed whole to the width document.
			if (width.endsWith("px"))
			{
				pixelsModel.setSelected(true);
				width = width.substring(0, width.length()-2);
			}
			else if (width.endsWith("%"))
			{
				percentModel.setSelected(true);
				width = width.substring(0, width.length()-1);
			}
			else
			{
				// when no units are specified in the width attribute, pixels are implied
				pixelsModel.setSelected(true);
			}
			setDocumentText(widthDocument, width);
		}
		else
		{
			specifyWidthModel.setSelected(false);
			setWidthEnabled(false);
			pixelsModel.setSelected(true);
		}
		
		if (attrs.containsKey(HTML.Attribute.ID))
		{
			setDocumentText(idDocument, (String) attrs.get(HTML.Attribute.ID));
		}
		
		if (attrs.containsKey(CSS.Attribute.FLOAT))
		{
			// Lowercasing lets "Right" match. Any value other than left or right leaves the combo
			// on its first option.
			String floatVal = ((String) attrs.get(CSS.Attribute.FLOAT)).toLowerCase();
			if ("right".equals(floatVal))
			{
				floatModel.setSelectedItem(floatOptions[2]);
			}
			else if ("left".equals(floatVal))
			{
				floatModel.setSelectedItem(floatOptions[1]);
			}
		}
	}
	
	/**
	 * Returns a new map on each call. It holds a width only when the toggle is on, a float only
	 * for the left or right option, and an id only when that text is non-empty.
	 */
	public final Map<Object, Object> getAttributes()
	{
		Map<Object, Object> map = new HashMap<Object, Object>();
		
		if (specifyWidthModel.isSelected())
		{
			String width;
			// For example, text "50" with percent selected yields "50%".
			String units = pixelsModel.isSelected() ? "px" : "%";
			try
			{
				width = getDocumentText(widthDocument) + units;
				map.put(CSS.Attribute.WIDTH, width);
			}
			catch (BadLocationException badLocEx)
			{
				log.error("Unable to store section width in document", badLocEx);
			}
		}
		
		String selectedValue = (String) floatModel.getSelectedItem();
		if (selectedValue.equals(floatOptions[1]))
		{
			putFloat(map,"left");
		}
		else if (selectedValue.equals(floatOptions[2]))
		{
			putFloat(map,"right");
		}
		try
		{
			String id = getDocumentText(idDocument);
			if (! id.isEmpty())
			{
				map.put(HTML.Attribute.ID, id);
			}
		}
		catch (BadLocationException badLocEx)
		{
			log.debug("Unable to store section id in document", badLocEx);
		}
		
		return map;
	}

	private static void putFloat(Map<Object, Object> map, String value)
	{
		map.put(CSS.Attribute.FLOAT, value);
	}
	
	private void setWidthEnabled(boolean state)
	{
		percentModel.setEnabled(state);
		pixelsModel.setEnabled(state);
		if (dependentField != null)
		{
			dependentField.setEnabled(state);
		}
	}
	
	/**
	 * Clears the document before inserting, so repeated calls replace the text rather than append
	 * to it; failures are logged, not thrown.
	 */
	private static void setDocumentText(Document doc, String text)
	{
		try
		{
			doc.remove(0, doc.getLength());
			doc.insertString(0, text, new AttributeSetImpl());
		}
		catch (Exception ex)
		{
			log.warn(new StringBuilder("Unable to parse width: ").append(text).toString(), ex);
		}
	}
	
	private static String getDocumentText(Document doc) throws BadLocationException
	{
		return doc.getText(0, doc.getLength());
	}

	public final ComboBoxModel getFloatModel()
	{
		return floatModel;
	}

	public final ButtonModel getSpecifyWidthModel()
	{
		return specifyWidthModel;
	}

	public final Document getWidthDocument()
	{
		return widthDocument;
	}

	public final ButtonModel getPercentModel()
	{
		return percentModel;
	}

	public final ButtonModel getPixelsModel()
	{
		return pixelsModel;
	}

	public final Document getIdDocument()
	{
		return idDocument;
	}

	/**
	 * From this point on, setWidthEnabled also toggles this component; before binding, only the
	 * unit buttons follow the checkbox.
	 */
	public final void bindDependentField(JTextComponent component)
	{
		dependentField = component;
		dependentField.setEnabled(specifyWidthModel.isSelected());
	}
	
	/**
	 * Static and shared by all instances. Index 1 maps to left, 2 to right, and 0 adds no float
	 * attribute.
	 */
	private static String[] floatOptions = {
		ResourceStrings.getString(51),
		ResourceStrings.getString(97),
		ResourceStrings.getString(214),
	};
	private final ButtonModel specifyWidthModel = new JToggleButton.ToggleButtonModel();
	private final Document widthDocument = new NumericDocument();
	private final ButtonModel percentModel = new JToggleButton.ToggleButtonModel(), pixelsModel = new JToggleButton.ToggleButtonModel();
	private final Document idDocument = new PlainDocument();
	private final ComboBoxModel floatModel = new DefaultComboBoxModel(floatOptions);
	private JTextComponent dependentField;
}// class SectionDialogModel
