/*
 * Renders combo box entries in two ways. The cell shown inside the closed combo (index -1) becomes
 * a new opaque label with the value's text, or the stored fallback text when the value is null.
 * Popup rows use the standard combo renderer, and for editor actions that carry a "fontface" value
 * they are redrawn in that font. Instances come only from the two static factories.
 */
package app.editor;

import com.lorvoria.editlive.java2.editor.actionhandler.LorvoriaAction;

import java.awt.Component;
import java.awt.ComponentOrientation;
import java.awt.Font;

import javax.swing.Action;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.plaf.basic.BasicComboBoxRenderer;

public final class ActionComboRenderer extends BasicComboBoxRenderer
{
   /**
    * Used when an item is null.
    */
    private final String defaultText;

    private ActionComboRenderer(final String defaultText)
    {
        this.defaultText = defaultText;
    }

    public static ActionComboRenderer createEmpty()
    {
        return withDefaultText("");
    }

    public static ActionComboRenderer withDefaultText(final String defaultText)
    {
        return new ActionComboRenderer(defaultText);
    }

    public final Component getListCellRendererComponent(final JList list, final Object value, final int index, final boolean isSelected, final boolean cellHasFocus)
    {
       // Swing passes index -1 for the cell painted inside the closed combo box rather than in the
       // popup list; a new label is built on each call, using the list's orientation.
       if(index == -1)
       {
           // Just convert object to string
            final String text = value == null ? defaultText : value.toString();
           final JLabel label = ComponentFactory.newLabel(list.getComponentOrientation(), text);
            label.setOpaque(true);
           return label;
       }
       else
       {
           // Default rendering for list items
           final Component component = super.getListCellRendererComponent( list, value, index, isSelected, cellHasFocus);

           // Show the item in the action's font face
           if (value instanceof LorvoriaAction)
           {
               final Action action = (Action) value;
               final Font fontFace = (Font) action.getValue("fontface");
	           if ( fontFace != null && index != -1)
	           {
	               // deriveFont keeps the action's font family, but the style is always plain and
	               // the size is always 14 points.
	               component.setFont(fontFace.deriveFont(Font.PLAIN, 14));
	           }
           }
           return component;
       }
    }
}
