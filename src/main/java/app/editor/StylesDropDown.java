/*
 * Style drop-down whose prototype width follows its contents. Each time the model is replaced, it
 * measures the names of the non-heading entries in the current font and uses the widest as the
 * prototype display value. The constructor is private, so instances come from create, which
 * applies orientation, then a renderer wrapping the original one, then the wide popup. Setting the
 * preferred size throws, and the computed size is padded by two pixels and held to at least 100.
 */
package app.editor;

import com.lorvoria.editlive.java2.editor.actionhandler.LorvoriaAction;

import java.awt.Dimension;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.ComboBoxModel;
import javax.swing.ListCellRenderer;

public final class StylesDropDown extends ActionComboBox
{

    private StylesDropDown()
    {        
    }
    
    public static StylesDropDown create()
    {
        final StylesDropDown styles = new StylesDropDown();        
        
        ComponentFactory.applyOrientation(styles);        
        
        
        // The original renderer is handed to the new one, so it must be read before setRenderer
        // replaces it.
        final ListCellRenderer baseRenderer = styles.getBaseRenderer();
        Checks.requireNonNull(baseRenderer);
        
        styles.setRenderer(
            new ActionListCellRenderer(Maybe.some(baseRenderer), true));
        
        ComboPopupUtil.installPopup(styles);        
        
        // The "model" property fires on setModel, so changes inside the same model do not
        // recompute the prototype.
        styles.addPropertyChangeListener("model", new PropertyChangeListener()
        {            
            @Override
            public void propertyChange(PropertyChangeEvent evt)
            {
                final ComboBoxModel model = styles.getModel();
                
                final List<LorvoriaAction> modelList = new ArrayList<>();

                for (int i =0 ; i < model.getSize(); i++)
                {
                    // Assumes the model holds only LorvoriaAction entries; anything else fails the
                    // cast.
                    modelList.add((LorvoriaAction)model.getElementAt(i));
                }

                final List<LorvoriaAction> withoutHeadings = ComboPopupUtil.withoutHeadings(modelList);
                
                // When no entries remain, widestAction returns null and setting it clears the
                // prototype.
                final LorvoriaAction widest = 
                    ComboPopupUtil.widestAction(withoutHeadings, styles.getFontMetrics(styles.getFont()));

                styles.setPrototypeDisplayValue(widest);
            }
        });
        
        return styles;        
    }
    
    
    /**
     * Disallow setting prefered size.
     */
    @Override
    public final void setPreferredSize(Dimension preferredSize)
    {
        throw new IllegalStateException("Don't set the preferredSize for the StylesDropDown");
    }
    
    /*
     * Adds two pixels to the width and enforces a minimum width of 100.
     */   
    @Override
    public final Dimension getPreferredSize()
    {
        // A super width of 90 becomes 92 and then 100; 150 becomes 152.
        final Dimension d = super.getPreferredSize();
        d.width += 2;
        d.width = Math.max(100, d.width);
        
        return d;
    }

}
