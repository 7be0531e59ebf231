package app.editor;

import com.lorvoria.editlive.ELJBean;
import com.lorvoria.editlive.common.EventListener;
import com.lorvoria.editlive.common.TextEvent;
import com.lorvoria.editlive.model.table.TableManager;
import com.lorvoria.editlive.view.selection.SelectionManager;

import javax.swing.JTextPane;
import javax.swing.text.Element;

/**
 * Base class for actions that act on the table around the selection start. Subclasses supply the
 * conversion.
 */
public abstract class TableSizingListener implements EventListener {
	/** The bean we are listening to. */
    protected final ELJBean bean;
    /** the component to refocus after handling the action. */
    private JTextPane pane;
    /** the action name that we will be listening for. */
    private String actionName;
    /** the selectionManager used to find the selected table */
    private final SelectionManager selectionManager;
	/** a manager of the tables  */
	private final TableManager tableManager;

	public TableSizingListener(final ELJBean bean, final JTextPane pane, String actionName, final SelectionManager selectionManager, TableManager tableManager) {
        this.bean = bean;
        this.pane = pane;
        this.actionName = actionName;
        this.selectionManager = selectionManager;
        this.tableManager = tableManager;
    }
    
    /**
     * Events are received only after this is called; the constructor does not register.
     */
    public final void register() {
    	bean.getEventBroadcaster().registerBeanEditorListener(this);
    }
    
	public void raiseEvent(final TextEvent event) {
        if (event.isRaiseEventAction(actionName)) {
            final Element anchor = selectionManager.getElementAtBeginningOfSelection();
            final Element table = tableManager.getTableAncestor(anchor);
            
            // With no table at the selection, the event is left unhandled so other listeners can
            // process it.
            if (table != null) {
            	applyToTable(table);
                // The pane may be null, in which case focus is not restored.
                if (pane != null) {
                    pane.requestFocus();
                }
                event.setHandled(true);
            }
        }
	}
	
	/**
	 * Only called with a non-null table.
	 */
	protected abstract void applyToTable(final Element table);
	
}
