/*
 * Action-backed combo box. Setting the action installs a SubItemComboModel for it and uses the
 * action's name as the tooltip. A "cleanup" property change from the action clears the remembered
 * selected item. With config.comboBoxNewUI it uses the bare styled UI and a fixed 20-pixel height
 * centred in its layout bounds.
 */
package app.editor;

import com.lorvoria.editlive.java2.editor.actionhandler.LorvoriaAction;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.Action;
import javax.swing.ListCellRenderer;

/**
 * Combo box to show a list of actions
 */
public final class SubItemComboBox extends StyledComboBox
{

    public SubItemComboBox(final LorvoriaAction action, StyleSettings config, ListCellRenderer renderer)
    {
        // setBounds reads config, so it is assigned before any other step.
        this.config = config;
       
        setAction(action);               
                
        action.addPropertyChangeListener(new PropertyChangeListener()
        {
            @Override
            public void propertyChange(PropertyChangeEvent evt)
            {
                if ("cleanup".equals(evt.getPropertyName()))
                {
                    // JComboBox fires a deselection event for selectedItemReminder on the next
                    // selection change; clearing it means no such event is sent for the old item.
                    selectedItemReminder = null;
                }
            }
        });

        ((SubItemComboModel) getModel()).fireContentsChanged();

        ComponentFactory.applyOrientation(this);
        setRenderer(renderer);
        
        // The UI is replaced before installPopup, so the popup swap acts on whichever UI is in
        // place.
        if (config.comboBoxNewUI)
        {
            setUI(StyledComboBoxUI.create(UiStyle.Bare));
        }
        
        ComboPopupUtil.installPopup(this);
    }



    /** Builds a combo model wich installs a sub item selection model */
    @Override
    protected void configurePropertiesFromAction(Action action)
    {
        // super runs first, so the standard action properties are applied before the model is
        // replaced; the cast requires the editor's action type.
        super.configurePropertiesFromAction(action);

        setModel(new SubItemComboModel((LorvoriaAction) action));
        // "Name" is the same key as Action.NAME.
        setToolTipText((String) action.getValue("Name"));
    }
    
    
    
    
    /**
     * With the new combo UI, uses a fixed height and centers the combo vertically
     * in the given bounds.
     */
    @Override
    public void setBounds(int x, int y, int width, int height)
    {
        if (config.comboBoxNewUI)
        {
            final int HEIGHT_WITHOUT_BORDER = 20;
            
            // Height 30 gives offset 5, so y moves down 5 and height becomes 20. A height under 20
            // gives a negative offset, and y is then held at 0 or above.
            int centerOffset = (height - HEIGHT_WITHOUT_BORDER) / 2;
            
            y += centerOffset;
            y = Math.max(y, 0);
            height = HEIGHT_WITHOUT_BORDER;
        }        
        
        super.setBounds(x, y, width, height);
    }
    
    private final StyleSettings config;
    

}
