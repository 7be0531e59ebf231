package app.editor;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JList;
import javax.swing.KeyStroke;
import javax.swing.ListCellRenderer;

public class ActionComboBox extends StyledComboBox
{
	private final ListCellRenderer baseRenderer;

	// Set when a disabled item was chosen, so the next request to close the popup is skipped.
	private boolean suppressPopupClose;

	public ActionComboBox(){
		super();

		// Captured before setRenderer replaces it, so the wrapper below delegates to the original
		// renderer.
		baseRenderer = getRenderer();

		setRenderer(new ListCellRenderer(){
			public Component getListCellRendererComponent(
				final JList list, final Object value, final int index,
				final boolean isSelected, final boolean cellHasFocus){
				// Every item must be an Action.
				final Action action = (Action) value;
				final Component display;
				if (action == null || action.isEnabled()){
					// call the base renderer.
					display = baseRenderer.getListCellRendererComponent(
						list, value, index, isSelected, cellHasFocus);
				}else{
					// pretend that no cells are ever selected if disabled.
					display = baseRenderer.getListCellRendererComponent(
						list, value, index, false, false);
				}
				display.setEnabled(action == null || action.isEnabled());
				return display;
			}
		});

		bindKey(KeyEvent.VK_UP, "selectPrevious", new AbstractAction(){
			public void actionPerformed(final ActionEvent e){
				// Searches upward from the row above the current one. With no selection (-1),
				// Math.max starts the search at row 0.
				selectPreviousEnabled(Math.max(getSelectedIndex() - 1, 0));
			}
		});

		bindKey(KeyEvent.VK_DOWN, "selectNext", new AbstractAction(){
			public void actionPerformed(final ActionEvent e){
				// Down first opens a closed popup and only moves the selection once it is visible.
				if (isPopupVisible()){
					selectNextEnabled(clampIndex(getSelectedIndex() + 1));
				}else{
					setPopupVisible(true);
				}
			}
		});

		bindKey(KeyEvent.VK_PAGE_UP, "pageUp", new AbstractAction(){
			public void actionPerformed(final ActionEvent e){
				// Page up searches downward from its target and page down searches upward. Either
				// way the selection lands on the nearest enabled row back toward the current one.
				selectNextEnabled(Math.max(getSelectedIndex() - getMaximumRowCount(), 0));
			}
		});

		bindKey(KeyEvent.VK_PAGE_DOWN, "pageDown", new AbstractAction(){
			public void actionPerformed(final ActionEvent e){
				selectPreviousEnabled(clampIndex(getSelectedIndex() + getMaximumRowCount()));
			}
		});

		bindKey(KeyEvent.VK_HOME, "home", new AbstractAction(){
			public void actionPerformed(final ActionEvent e){
				selectNextEnabled(0);
			}
		});

		bindKey(KeyEvent.VK_END, "end", new AbstractAction(){
			public void actionPerformed(final ActionEvent e){
				// On an empty model this is -1 and nothing is selected.
				selectPreviousEnabled(getEntryCount() - 1);
			}
		});
	}

	private void bindKey(final int keyCode, final String actionName, AbstractAction action){
		getInputMap().put(KeyStroke.getKeyStroke(keyCode, 0), actionName);
		getActionMap().put(actionName, action);
	}

	private int clampIndex(final int index){
		// Returns -1 for an empty model, which makes the search loops do nothing.
		return Math.min(index, getEntryCount() - 1);
	}

	/**
	 * Selects the first enabled item at or after the given index.
	 */
	private void selectNextEnabled(int index){
		for (; index < getEntryCount(); index++){
			if (getActionAt(index).isEnabled()){
				setSelectedIndex(index);
				break;
			}
		}
	}

	/**
	 * Selects the first enabled item at or before the given index.
	 */
	private void selectPreviousEnabled(int index){
		for (; index >= 0; index--){
			if (getActionAt(index).isEnabled()){
				setSelectedIndex(index);
				break;
			}
		}
	}

	private int getEntryCount(){
		return getModel().getSize();
	}

	/**
	 * Skips one request to close the popup after a disabled item was chosen.
	 */
	public void setPopupVisible(boolean show){
		// The flag is consumed by exactly one close request.
		if(!show && suppressPopupClose){
			suppressPopupClose = false;
		}else{
			super.setPopupVisible(show);
		}
	}

	/**
	 * Only enabled items are selected; choosing a disabled item keeps the popup open instead.
	 */
	public void setSelectedIndex(int index){
		if (getActionAt(index).isEnabled()){
			suppressPopupClose = false;
			super.setSelectedIndex(index);
		}else{
			// A disabled item leaves the selection unchanged and swallows the popup close that
			// follows the click.
			suppressPopupClose = true;
		}
	}

	private Action getActionAt(final int index){
		return (Action) getItemAt(index);
	}

	public final ListCellRenderer getBaseRenderer()
	{
	    return this.baseRenderer;
	}

}
