package app.editor;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collection;

import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextField;

/**
 * This class represents a dialog for entering bookmarks, listing the bookmarks
 * already in the document.
 */
public class BookmarkDialog extends JDialog {
	private static final Log LOG = LogFactory.getLog(BookmarkDialog.class);

	private JTextField nameField = ComponentFactory.newTextField();
	private JLabel nameLabel = ComponentFactory.newLabel();
	private JLabel hintLabel = ComponentFactory.newLabel();
	private JList bookmarkList = ComponentFactory.newList();
	private EditLivePane editor;
	private Collection<String> existingNames = new ArrayList<>();
	private DialogButtonPanel handlers = new DialogButtonPanel(this);

	/**
	 * The constructor, which initialises all the components.
	 * @param editor The editor for which this is a bookmark dialog.
	 * @param bookmarkName The name of the bookmark to display initially.
	 */
	public BookmarkDialog(EditLivePane editor, String bookmarkName) {
		// The owner is the frame containing the editor. This super constructor makes the dialog
		// modeless.
		super(JOptionPane.getFrameForComponent(editor));
		this.bookmarkList.setFocusable(false);
		this.editor = editor;

		// Names are collected once, here. Bookmarks added later are not listed until a new dialog
		// is built.
		this.existingNames = BookmarkUtil.getBookmarkNames(this.editor);
		try {
			nameLabel.setText(ResourceStrings.getString(22));
			setResizable(false);
			setTitle(ResourceStrings.getString(88));
			nameField.setText("");
			hintLabel.setText(ResourceStrings.getString(202));

			bookmarkList.setListData(existingNames.toArray());

			// Selection colours match the normal ones and the list is not focusable, so the list
			// only displays the existing names.
			bookmarkList.setSelectionBackground(bookmarkList.getBackground());
			bookmarkList.setSelectionForeground(bookmarkList.getForeground());

			// increase the size so that it can hold more rows
			bookmarkList.setMinimumSize(new Dimension(0, 100));
			bookmarkList.setVisibleRowCount(8);

			JScrollPane bookmarkScroll = new JScrollPane(bookmarkList);

			getContentPane().setLayout(new GridBagLayout());

			GridBagConstraints c = new GridBagConstraints();

			c.gridwidth = GridBagConstraints.REMAINDER; //end row
			c.weightx = 1.0;
			c.fill = GridBagConstraints.HORIZONTAL; // fill extra horizontal space

			c.insets.top = 10;
			c.insets.left = 20;
			c.insets.right = 20;
			getContentPane().add(nameLabel, c);
			c.insets.top = 0;
			getContentPane().add(nameField, c);
			c.insets.top = 12;
			getContentPane().add(hintLabel, c);

			// Only the scroll pane gets vertical weight, so any extra height goes to the list.
			c.weighty = 1.0;
			c.fill = GridBagConstraints.BOTH; // fill extra space in both directions

			c.insets.top = 0;
			getContentPane().add(bookmarkScroll, c);

			// bottom
			c.gridwidth = 1;
			c.weighty = 0.0;
			c.anchor = GridBagConstraints.LINE_END;
			c.fill = GridBagConstraints.NONE;
			c.insets.top = 18;
			c.insets.bottom = 15;
			c.insets.right = 0;
			c.insets.left = 12;
			c.insets.right = 20;
			LayoutHelper.addPaddedComponent(getContentPane(), handlers.buildDefaultPanel(), c);

			pack();
			ComponentFactory.centerDialog(this);
		} catch (Exception ex) {
			// A failure while building the layout is logged and construction continues, so the
			// filtering document below is still installed.
			LOG.error("Unable to initialise Bookmark dialog", ex);
		}

		// The document is installed before the text is set, so the initial name is filtered as
		// well. A null name leaves the field empty.
		nameField.setDocument(new BookmarkTextDocument());
		nameField.setText(bookmarkName);
		nameField.setName("bookmarkText");
		// so that the user can simply type over what is already in there
		nameField.selectAll();
	}

	/**
	 * Get the bookmark name which is entered in this dialog.
	 * @return A <code>String</code> representing the bookmark name.
	 */
	public final String getBookmarkName() {
		return nameField.getText();
	}

	/**
	 * Add a validator to this dialog, to control whether the dialog is allowed to
	 * proceed, or should be closed.
	 * @param validator A <code>CloseValidator</code> which will be used to validate
	 * UI input for this dialog.
	 */
	public final void addValidator(CloseValidator validator) {
		handlers.addValidator(validator);
	}

	/**
	 * Add a listener to be called when the OK button in this dialog is pressed.
	 * @param listener An <code>ActionListener</code> which will receive a notification
	 * to perform an action when the OK button is pressed, if the dialog validates.
	 */
	public final void addActionListener(ActionListener listener) {
		handlers.addOkListener(listener);
	}
}
