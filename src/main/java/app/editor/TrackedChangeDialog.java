/*
 * Non-modal dialog that shows the author, date and description of the current tracked change, with
 * buttons to accept, accept all, reject, reject all, go to the previous change and go to the next
 * change. Every button is built from the shared TrackedChangeActions, so a press runs that
 * object's action, which moves its current operation. The dialog registers as that object's change
 * listener and rewrites its three value labels on each change. One GridBagLayout holds captions
 * and values on the left, the accept/reject column on the right and the previous/next row at the
 * bottom.
 */
package app.editor;

import com.lorvoria.date.DateUtils;

import java.awt.Container;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Date;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;

/**
 * The Change dialog shows details of the changes that occur in a tracked changes enabled document.
 */
public final class TrackedChangeDialog extends JDialog implements PropertyChangeListener {
    /**
     * The value labels are fields so that propertyChange can rewrite them later.
     */
    private JLabel typeLabel;
    private final TrackedChangeActions actions;
    private JLabel authorLabel;
    private JLabel dateLabel;
    private JButton acceptButton;
    private JButton acceptAllButton;
    private JButton rejectButton;
    private JButton rejectAllButton;
    private JButton nextButton;
    private JButton prevButton;

    public TrackedChangeDialog(Frame frame, TrackedChangeActions actions) {
        super(frame);
        // The actions object is shared and outlives this dialog; a later dialog reuses it.
        this.actions = actions;
        setResizable(false);
        setModal(false);
        setTitle(ResourceStrings.getString(1486));
        // Closing disposes the window, and the listener builds a new dialog each time the dialog
        // is shown.
        setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);

        // Component names are set apart from the localized captions, so a control can be found by
        // name in any language.
        acceptButton = ComponentFactory.newButton(actions.getAcceptAction());
        acceptButton.setName("accept");
        acceptAllButton = ComponentFactory.newButton(actions.getAcceptAllAction());
        acceptAllButton.setName("acceptAll");
        rejectButton = ComponentFactory.newButton(actions.getRejectAction());
        rejectButton.setName("reject");
        rejectAllButton = ComponentFactory.newButton(actions.getRejectAllAction());
        rejectAllButton.setName("rejectAll");

        nextButton = ComponentFactory.newButton(actions.getNextAction());
        nextButton.setName("nextChange");
        prevButton = ComponentFactory.newButton(actions.getPreviousAction());
        prevButton.setName("prevChange");
        // All six buttons get one common size so that the column and the row line up.
        ComponentFactory.equalizeSizes(new JComponent[]{nextButton, prevButton, acceptButton, rejectButton,
            acceptAllButton, rejectAllButton}, ComponentFactory.buttonSize);

        // Reading the description can make the actions pick their first change. The change
        // listener is only set further down, so the initial values reach these labels only through
        // these reads.
        typeLabel = ComponentFactory.newLabel(actions.getOperationDescription());
        typeLabel.setName("Type");
        JLabel lblType = ComponentFactory.newLabel(ResourceStrings.getString(1481));
        // setLabelFor ties each caption to its value label for accessibility.
        lblType.setLabelFor(typeLabel);

        dateLabel = ComponentFactory.newLabel(actions.getOperationDate());
        dateLabel.setName("Date");
        JLabel lblDate = ComponentFactory.newLabel(ResourceStrings.getString(1515));
        lblDate.setLabelFor(dateLabel);

        Box buttonPanel = Box.createVerticalBox();
        buttonPanel.add(acceptButton);
        buttonPanel.add(Box.createVerticalStrut(4));
        buttonPanel.add(acceptAllButton);
        buttonPanel.add(Box.createVerticalStrut(4));
        buttonPanel.add(rejectButton);
        buttonPanel.add(Box.createVerticalStrut(4));
        buttonPanel.add(rejectAllButton);

        JLabel lblPerson = ComponentFactory.newLabel(ResourceStrings.getString(1488));
        authorLabel = ComponentFactory.newLabel(this.actions.getOperationAuthor());
        authorLabel.setName("Author");
        lblPerson.setLabelFor(authorLabel);

        Box nextPrevPanel = Box.createHorizontalBox();
        nextPrevPanel.add(prevButton);
        nextPrevPanel.add(Box.createHorizontalStrut(4));
        nextPrevPanel.add(nextButton);

        // The first row holds the author caption in column 0, with a 20-pixel gap to the top edge,
        // followed by the author value.
        Container panel = getContentPane();
        panel.setLayout(new GridBagLayout());
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.gridx = 0;
        gbc.anchor = GridBagConstraints.LINE_START;
        gbc.insets.top = 20;
        gbc.insets.left = 20;
        gbc.insets.bottom = 12;
        gbc.insets.right = 4;
        panel.add(lblPerson, gbc);
        LayoutHelper.addInlineLabel(gbc, authorLabel, panel);

        // With a RELATIVE x the button column follows the author value in row 0. A height of 4
        // lets it span the author, date, type and navigation rows, and VERTICAL fill stretches it
        // to that height.
        gbc.gridx = GridBagConstraints.RELATIVE;
        gbc.gridy = 0;
        gbc.gridwidth = 1;
        gbc.gridheight = 4;
        gbc.fill = GridBagConstraints.VERTICAL;
        gbc.insets.left = 24;
        gbc.insets.bottom = 20;
        gbc.insets.right = 20;
        gbc.weightx = 0;
        panel.add(buttonPanel, gbc);

        // From here on gridx 0 with a RELATIVE y puts each caption on a new row. The top inset
        // returns to 0 because only the first row needs the gap from the top edge.
        gbc.gridx = 0;
        gbc.gridy = GridBagConstraints.RELATIVE;
        gbc.gridheight = 1;
        gbc.anchor = GridBagConstraints.LINE_START;
        gbc.fill = GridBagConstraints.NONE;
        gbc.insets.top = 0;
        gbc.insets.left = 20;
        gbc.insets.bottom = 12;
        gbc.insets.right = 4;
        panel.add(lblDate, gbc);
        LayoutHelper.addInlineLabel(gbc, dateLabel, panel);

        gbc.gridx = 0;
        gbc.gridwidth = 1;
        gbc.anchor = GridBagConstraints.LINE_START;
        gbc.fill = GridBagConstraints.NONE;
        gbc.insets.left = 20;
        gbc.insets.bottom = 4;
        gbc.insets.right = 4;
        gbc.weightx = 0;
        panel.add(lblType, gbc);

        // The description value spans two columns and takes all spare width (weightx 1.0), so a
        // long description widens this cell and not the caption column.
        gbc.gridx = 1;
        gbc.gridwidth = 2;
        gbc.anchor = GridBagConstraints.CENTER;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.insets.left = 0;
        gbc.insets.bottom = 4;
        gbc.insets.right = 8;
        gbc.weightx = 1.0;
        panel.add(typeLabel, gbc);

        // The previous/next row spans three columns and all remaining rows. It is anchored to the
        // bottom with a 20-pixel margin.
        gbc.gridx = 0;
        gbc.gridwidth = 3;
        gbc.gridheight = GridBagConstraints.REMAINDER;
        gbc.anchor = GridBagConstraints.SOUTH;
        gbc.fill = GridBagConstraints.NONE;
        gbc.insets.left = 20;
        gbc.insets.bottom = 20;
        gbc.weightx = 0.0;
        panel.add(nextPrevPanel, gbc);

        // From now on each setCurrentOperation on the actions calls propertyChange here. The
        // actions hold only one listener, so a newer dialog replaces the registration of an older
        // one.
        this.actions.setChangeListener(this);

        // Pass a dummy date to size the UI at the width needed for a date in the current locale
        if (dateLabel.getText().isEmpty()) {
            String strDate = DateUtils.getReadableDate(new Date());
            dateLabel.setText(strDate);
            pack();
            // The sample date is cleared after packing because there is no current change whose
            // date could be shown.
            dateLabel.setText("");
        } else {
            pack();
        }
        ComponentFactory.centerDialog(this);
        // The listener given to setupDialog hides and then disposes the dialog.
        ComponentFactory.setupDialog(this, new ActionListener() {
            public void actionPerformed(ActionEvent event) {
                TrackedChangeDialog.this.setVisible(false);
                TrackedChangeDialog.this.dispose();
            }
        });
    }

    /**
     * The values carried in the event are ignored; all three strings are read again from the
     * actions, which return empty strings when no operation is current.
     */
    public void propertyChange(PropertyChangeEvent evt) {
        typeLabel.setText(actions.getOperationDescription());
        authorLabel.setText(actions.getOperationAuthor());
        dateLabel.setText(actions.getOperationDate());
    }
}
