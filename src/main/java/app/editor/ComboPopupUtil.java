/*
 * Helpers for combo boxes whose items are actions: finding the entry with the widest name in given
 * font metrics, dropping heading entries, and swapping a BasicComboBoxUI's popup for a WidePopup.
 * installPopup works by reflection on BasicComboBoxUI's popup and listBox fields and on its
 * install and uninstall methods. Reflective lookup and access failures are logged as warnings
 * rather than thrown.
 */
package app.editor;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.java2.editor.actionhandler.LorvoriaAction;

import java.awt.FontMetrics;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;

import javax.swing.Action;
import javax.swing.JComboBox;
import javax.swing.plaf.ComboBoxUI;
import javax.swing.plaf.basic.BasicComboBoxUI;

public final class ComboPopupUtil
{

    private ComboPopupUtil()
    {
    }

    /**
     * Measures each entry's NAME with stringWidth and keeps the first of the widest, since a tie
     * does not replace the current result. Widths 40, 55, 55 pick the second entry. An empty list,
     * or names that all measure zero, return null because a size must exceed the starting maximum
     * of 0.
     */
    static LorvoriaAction widestAction(final List<LorvoriaAction> actions, final FontMetrics metrics)
    {
        LorvoriaAction result = null;
        int maxSize = 0;

        for (LorvoriaAction a : actions)
        {
            final String name = (String) a.getValue(Action.NAME);

            int size = metrics.stringWidth(name);

            if (size > maxSize)
            {
                result = a;
                maxSize = size;
            }
        }
        
        return result;
    }
    
    


    /**
     * The predicate is true only for non-null entries that have no "IS_STYLE_HEADING" value, so a
     * null entry does not cause a failure.
     */
    public static List<LorvoriaAction> withoutHeadings(List<LorvoriaAction> original)
    {
        return Lists.filter(new Mapper()
        {
            @Override
            public Object apply(Object value)
            {
                final LorvoriaAction action = (LorvoriaAction) value;
                return (action == null) ? false : (action.getValue("IS_STYLE_HEADING") == null);
            }
        }, original);
    }

    /** 
     * Replaces the popup of the combo box with a WidePopup.
     */
    public static void installPopup(final JComboBox box)
    {       
        try
        {
            final ComboBoxUI ui = box.getUI();

            // The fields are looked up on BasicComboBoxUI itself, so the combo's UI must be that
            // class or a subclass for the set calls to apply.
            final Field popupField = ClassLoaders.getField(BasicComboBoxUI.class, "popup");

            final Field listField = ClassLoaders.getField(BasicComboBoxUI.class, "listBox");


            // The popup is built for the same combo box and given its orientation before it is
            // installed.
            final WidePopup popup = new WidePopup(box);
            
            ComponentFactory.applyOrientation(popup);
            
            

            // remove the listener from the combo box before we destroy the
            // list box
            invokeUiMethod(ui, "uninstallComponents");
            // no reason to keep old listeners listening still
            invokeUiMethod(ui, "uninstallListeners");

            // set the new popup and its list into the UI's fields
            popupField.set(ui, popup);
            // The reinstalled listeners and components work through the UI's list field, so it
            // must point at the new popup's list before they are added back.
            listField.set(ui, popup.getList());

            // add listeners and components back again
            invokeUiMethod(ui, "installListeners");
            invokeUiMethod(ui, "installComponents");
        }
        catch (NoSuchFieldException ex)
        {
            log.warn("Error installing popup", ex);
        }
        catch (IllegalAccessException ex)
        {
            log.warn("Error installing popup", ex);
        }
        catch (NoSuchMethodException ex)
        {
            log.warn("Error installing popup", ex);
        }
        catch (InvocationTargetException ex)
        {
            log.warn("Error installing popup", ex);
        }
    }







    

    
    
    private static final Log log = LogFactory.getLog(ComboPopupUtil.class);

    /**
     * Runs a no-argument method declared on BasicComboBoxUI, with access checks turned off so its
     * protected hooks can be called from here. Method.invoke dispatches virtually, so an override
     * in the UI's subclass is what runs.
     */
    private static void invokeUiMethod(final ComboBoxUI ui, final String methodName)
        throws NoSuchMethodException, IllegalAccessException, InvocationTargetException
    {
        final Method method = BasicComboBoxUI.class.getDeclaredMethod(methodName);
        method.setAccessible(true);
        method.invoke(ui);

    }
}
