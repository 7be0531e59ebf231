/*
 * Builds the popup that shows the comments attached to one range and lets the user add or delete
 * them. The constructor stacks three parts: a header with tip text and a delete icon, a scroll
 * pane whose list holds one row panel per comment (or a placeholder label when there are none),
 * and a footer with an avatar, an input area and a submit button. The comments list is the
 * caller's own list: submitting appends to it, deleting removes from it, and each change is pushed
 * back through store.setComments. Row order in the list panel must match list order, because
 * deletion finds a comment by its row's index.
 */
package com.lorvoria.editlive.plugins.commenting;

import com.lorvoria.editlive.ELJBean;
import com.lorvoria.editlive.plugins.Translator;

import app.editor.ComponentFactory;
import app.editor.Dispatch;
import app.editor.Fonts;
import app.editor.GridBagConstraintsSetter;
import app.editor.PlaceholderFocusListener;
import app.editor.ThunkAction;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.ScrollPaneConstants;
import javax.swing.UIManager;
import javax.swing.border.EtchedBorder;
import javax.swing.text.Caret;

public class CommentPanel extends JPanel implements ActionListener {

    static final Icon DELETE_ICON = new ImageIcon(CommentPanel.class.getResource("delete.png"));

    static final Icon DELETE_PRESSED_ICON = new ImageIcon(CommentPanel.class.getResource("deletePressed.png"));

    private static Icon AVATAR_ICON = new ImageIcon(CommentPanel.class.getResource("avatar_32.png"));

    final CommentRangeManager store;

    /**
     * Same list object the caller passed in, not a copy; the row at index i of commentList shows
     * element i, which removeCommentPanel depends on.
     */
    List<CommentData> comments;

    final String userName;

    JLabel emptyLabel;
    JPanel commentList;
    JScrollPane scrollPane;

    JTextArea inputArea;

    private SubmitListener submitListener;

    JButton submitButton;

    /**
     * Gets the focus tracking and the pressed flag; CommentKeyListener sets the flag when typing
     * starts and SubmitListener clears it after a post.
     */
    CommentPopupController controller;

    private JPanel headerPanel;

    /**
     * When false, the footer input and button are disabled and drawn in muted colours.
     */
    private boolean editable;

    private final Translator translator = new Translator(CommentingPlugin.class);

    /**
     * Builds bare components only: no layout, no listeners, no store, and the controller stays
     * null.
     */
    public CommentPanel() {
        this.store = null;
        this.comments = new ArrayList<CommentData>();
        this.userName = "";
        headerPanel = new JPanel();
        this.commentList = new JPanel();
        this.inputArea = ComponentFactory.newTextArea();
        this.submitButton = ComponentFactory.newButton();
    }

    /**
     * Order matters here: the comment list must exist before the scroll pane wraps it, and
     * controller must be non-null because several listeners are created from it.
     */
    public CommentPanel(final CommentRangeManager store, final List<CommentData> comments, final String userName, CommentPopupController controller, boolean editable) {
        this.store = store;
        this.comments = comments;
        this.userName = userName;
        this.controller = controller;
        this.editable = editable;
        setLayout(new GridBagLayout());
        setBackground(UIManager.getColor("ToolTip.background"));
        setBorder(BorderFactory.createLineBorder(Color.LIGHT_GRAY));
        setCursor(Cursor.getDefaultCursor());

        ComponentFactory.applyOrientation((Component) this);

        // Header with action labels
        headerPanel = new JPanel();
        headerPanel.setLayout(new GridBagLayout());
        ComponentFactory.applyOrientation((Component) headerPanel);
        Color bodyColor = this.getBackground();

        // Each channel is reduced by 5 and 25; a channel that would go below zero is held at
        // zero, so dark tooltip backgrounds still give valid colours.
        Color highlight = new Color(Math.max(0, bodyColor.getRed() - 5), Math.max(0, bodyColor.getGreen() - 5), Math.max(0, bodyColor.getBlue() - 5));
        Color shadow = new Color(Math.max(0, bodyColor.getRed() - 25), Math.max(0, bodyColor.getGreen() - 25), Math.max(0, bodyColor.getBlue() - 25));
        headerPanel.setBackground(highlight);
        // A raised etched edge in two darker shades of the tooltip colour sets the header apart
        // from the body.
        headerPanel.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.RAISED,highlight, shadow));

        final GridBagConstraints g = new GridBagConstraints();
        final GridBagConstraintsSetter helper = new GridBagConstraintsSetter(g);
        final Insets defaultInsets = new Insets(2, 5, 2, 5);

        JLabel helpfulTips;
        Fonts.applyRegularFont(helpfulTips = ComponentFactory.newLabel(translator.getString(1)));
        helpfulTips.setForeground(Color.DARK_GRAY);
        g.insets = defaultInsets;
        headerPanel.add(helpfulTips,g);

        final JLabel deleteComment;
        deleteComment = ComponentFactory.newLabel(DELETE_ICON);
        deleteComment.addMouseListener(controller.new IconHoverListener());

        helper.configure(-1, -1, 0, 22, 0, 1, 1.0, 1.0, defaultInsets);
        headerPanel.add(deleteComment, g);

        helper.configure(-1, -1, 1, 21, 0, 1, 1.0, 1.0, new Insets(0,0,0,0));
        add(headerPanel, g);

        // Central content goes into a scroll pane
        rebuildCommentList();
        // Shown inside commentList whenever there are no rows; the HTML line breaks and
        // non-breaking spaces pad it vertically and indent it.
        emptyLabel = ComponentFactory.newLabel("<html><br>" + "&nbsp;&nbsp;" + translator.getString(3)  + "<br><br></html>");
        Fonts.applyRegularFont(emptyLabel);
        ComponentFactory.applyOrientation((Component) emptyLabel);
        scrollPane = new JScrollPane(commentList, ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS, ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        scrollPane.setPreferredSize(new Dimension(400,100));
        final GridBagConstraints contentLayout = new GridBagConstraints();
        final GridBagConstraintsSetter contentHelp = new GridBagConstraintsSetter(contentLayout);
        contentHelp.configure(-1, -1, 1, 19, 0, 1, 1.0, 1.0, new Insets(5, 5, 4, 5));
        // Adding the placeholder here starts the rule the listeners rely on: commentList always
        // holds either rows or this label, never nothing.
        if (comments.isEmpty()){
            commentList.add(emptyLabel, contentLayout);
        }
        add(scrollPane,contentLayout);

        // Input area with border graphics
        final GridBagConstraints footerLayout = new GridBagConstraints();
        final GridBagConstraintsSetter footerHelper = new GridBagConstraintsSetter(footerLayout);
        final JPanel avatarPanel = createAvatarPanel(userName);
        footerHelper.configure(-1, -1, 0, 21, 1, 1, 1.0, 0.0, new Insets(0,5,5,0));
        add(avatarPanel, footerLayout);
        // Every input listener below attaches to this PaddedPanel instance, which is also the one
        // requestFocus and containsComponent use.
        inputArea = new PaddedPanel();

        ComponentFactory.applyOrientation(inputArea);
        inputArea.setLineWrap(true);
        inputArea.setWrapStyleWord(true);
        // The placeholder from key 4 is also the text SubmitListener treats as empty input.
        inputArea.addFocusListener(new PlaceholderFocusListener(translator.getString(4)));
        inputArea.addMouseListener(controller.new PressTracker());
        inputArea.addKeyListener(new CommentKeyListener());
        inputArea.setCursor(Cursor.getPredefinedCursor(Cursor.TEXT_CURSOR));
        JScrollPane textAreaScrollPane = new JScrollPane(inputArea, ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED, ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
        ComponentFactory.applyOrientation(textAreaScrollPane);
        // Submit comment button
        submitListener = new SubmitListener();
        submitButton = ComponentFactory.newButton("comment", translator.getString(2), submitListener);

        // Key 4 is the editable prompt; key 8 replaces it for read-only popups, where input and
        // button are disabled and text is drawn grey on a pale background.
        final int placeholderTextKey;
        final Color inputAreaColor;
        if (editable) {
            placeholderTextKey = 4;
            inputAreaColor = Color.WHITE;

        } else {
            inputArea.setEnabled(false);
            submitButton.setEnabled(false);
            placeholderTextKey = 8;
            inputAreaColor = new Color(255, 255, 244);
            inputArea.setBackground(inputAreaColor);
            inputArea.setForeground(new Color(139, 139, 131));
        }
        // The matte border takes the area's own background colour, so it acts as padding: 2 pixels
        // at the top, 4 at the left.
        inputArea.setBorder(BorderFactory.createMatteBorder(2,4,0,0,inputAreaColor));
        inputArea.setText(translator.getString(placeholderTextKey));

        ComponentFactory.applyOrientation((Component) submitButton);

        // Height is three font sizes, about three lines, so a 12 point font gives a 36 pixel box.
        // Width is 390 less the submit button's preferred width and the avatar panel's current
        // width.
        textAreaScrollPane.setPreferredSize(
            new Dimension(
                390 - submitButton.getPreferredSize().width - avatarPanel.getSize().width,
                (inputArea.getFont().getSize() * 3)
            )

        );
        // Layout  constraints for input and submit elements / inner view
        footerHelper.configure(-1, -1, 1, 21, 1, 1, 1.0, 0.0, new Insets(0,5,5,4));
        add(textAreaScrollPane, footerLayout);

        footerHelper.configure(-1, -1, 1, 22, 0, 1, 1.0, 0.0, new Insets(0,0,5,5));
        add(submitButton, footerLayout);

        // Deal with mouse events...
        controller.addFocusListenerTo(new Component[]{this, headerPanel, commentList, inputArea, submitButton});
        // Consume clicks on the panel itself
        this.addMouseListener(new ConsumeClickListener());
    }

    /**
     * Discards the old list panel and builds a new one with one row per comment, numbered from 0
     * so the rows alternate shading.
     */
    private void rebuildCommentList() {
        commentList = new JPanel();

        // Display each comment in a separate panel, inside a scroll pane
        commentList.setBackground(Color.WHITE);
        commentList.setLayout(new BoxLayout(commentList, BoxLayout.PAGE_AXIS));
        commentList.addMouseListener(new FocusOnPressListener());

        ComponentFactory.applyOrientation((Component) commentList);

        int i = 0;
        for (CommentData comment: comments) {
            addCommentPanel(comment, i++);
        }
    }

    /**
     * Builds one row (avatar, author, date, delete label and wrapped comment text) and appends it
     * to commentList. rownum only picks the shading, so callers pass the row's position to keep
     * the alternation.
     */
    final void addCommentPanel(CommentData comment, int rownum) {
        final JPanel outer = new JPanel();
        outer.setLayout(new GridBagLayout());
        final GridBagConstraints g = new GridBagConstraints();
        final GridBagConstraintsSetter helper = new GridBagConstraintsSetter(g);
        ComponentFactory.applyOrientation((Component) outer);
        final JPanel avatarPanel = createAvatarPanel(comment.getAuthor());
        helper.configure(-1, -1, 0, 23, 1, 0, 0.0, 1.0, new Insets(5, 3, 0, 0));
        outer.add(avatarPanel,g);

        final JLabel authorLabel = ComponentFactory.newLabel(comment.getAuthor());
        Fonts.applyRegularFont(authorLabel);
        final Font authorFont = authorLabel.getFont();
        helper.configure(-1, -1, 0, 23, 1, 1, 0.0, 1.0, new Insets(5, 8, 0, 0));
        outer.add(authorLabel, g);

        String prefix = "";
        // The prefix "at " is added only when the global locale's language is English; other
        // languages get the bare date.
        if (ELJBean.getGlobalLocale().getLanguage().equals(Locale.ENGLISH.getLanguage())) {
            prefix = "at ";
        }
        final JLabel dateLabel = ComponentFactory.newLabel(prefix + comment.getDisplayDate());
        dateLabel.setForeground(Color.GRAY);
        final Font dateFont = dateLabel.getFont();
        // The date is drawn at 90 percent of the label's font size.
        dateLabel.setFont(dateFont.deriveFont(dateFont.getSize()*0.9f));
        helper.configure(-1, 0, 0, 23, 1, 1, 0.0, 1.0, new Insets(5, 3, 0, 0));
        outer.add(dateLabel, g);

        final JLabel deleteLabel = ComponentFactory.newLabel(translator.getString(7));
        deleteLabel.setForeground(Color.GRAY);
        deleteLabel.setMinimumSize(deleteLabel.getPreferredSize());
        // RemoveCommentListener finds this row through the label's parent, so the label must be
        // added directly to outer.
        deleteLabel.addMouseListener(new RemoveCommentListener());
        helper.configure(-1, 0, 0, 22, 0, 1, 1.0, 1.0, new Insets(5, 0, 0, 5));
        outer.add(deleteLabel, g);

        final JTextArea commentText = ComponentFactory.newTextArea();
        ComponentFactory.applyOrientation(commentText);
        commentText.setText(comment.getComment());
        commentText.setFont(authorFont);
        commentText.setLineWrap(true);
        commentText.setWrapStyleWord(true);
        commentText.setEditable(false);
        Caret caretBugFix = commentText.getCaret();
        // Remove the caret from the read-only comment text
        caretBugFix.deinstall(commentText);
        // Giving the text area a width before the row's preferred size is read lets the wrapped
        // text be measured; a character width of 6 gives a size of 300 by 50.
        int approxCharWidth = commentText.getFontMetrics(commentText.getFont()).charWidth('e');
        commentText.setSize(new Dimension(300, 300/approxCharWidth));
        helper.configure(-1, -1, 1, 21, 2, 1, 1.0, 1.0, new Insets(0, 8, 5, 0));
        outer.add(commentText, g);
        // Capping the maximum height at the preferred height stops the BoxLayout list from
        // stretching rows into spare space, while the width can still grow.
        final int height = outer.getPreferredSize().height;
        final Dimension preferredSize = new Dimension(outer.getPreferredSize().width, height);
        outer.setPreferredSize(preferredSize);
        final Dimension maxdim = new Dimension(outer.getMaximumSize().width, height);
        outer.setMaximumSize(maxdim);
        // Even rows (0, 2, …) get a light grey fill with a slightly darker border, odd rows white;
        // the text area is shaded as well so it matches its row.
        if (rownum % 2 == 0) {
            outer.setBackground(new Color(250, 250, 250));
            commentText.setBackground(new Color(250, 250, 250));
            outer.setBorder(BorderFactory.createLineBorder(new Color(240, 240, 240)));
        } else {
            outer.setBorder(BorderFactory.createLineBorder(new Color(250, 250, 250)));
            outer.setBackground(Color.WHITE);
        }
        commentList.add(outer);
    }

    /**
     * The parameter is the author or user name, and the background colour for it comes from the
     * store.
     */
    private JPanel createAvatarPanel(String comment) {
        final JPanel avatarPanel = new JPanel();
        avatarPanel.setLayout(new BorderLayout());

        final Color backgroundColor = store.colorForUser(comment);
        avatarPanel.setBackground(backgroundColor);
        final JLabel avatarLabel = ComponentFactory.newLabel(AVATAR_ICON);
        avatarPanel.add(avatarLabel, BorderLayout.CENTER);
        avatarPanel.setPreferredSize(avatarLabel.getPreferredSize());
        return avatarPanel;
    }

    /**
     * Removes comment rownum from the shared list and the row from the panel, so rownum must be
     * the row's index in commentList. Revalidating and repainting the scroll pane refreshes the
     * visible list. Nothing is persisted here; RemoveCommentListener calls store.setComments
     * afterwards.
     */
    final void removeCommentPanel(JPanel outer, int rownum) {
        comments.remove(rownum);
        commentList.remove(outer);
        scrollPane.revalidate();
        scrollPane.repaint();
    }

    /**
     * Called after each revalidate of the editor the panel floats on (it has no layout there):
     * keeps the panel at its preferred size.
     */
    public void actionPerformed(ActionEvent event) {
        setSize(getPreferredSize());
    }

    @Override
    public void requestFocus() {
        // Focus passes through the panel to the input area, so typing right after the popup opens
        // goes into a new comment.
        super.requestFocus();
        inputArea.requestFocus();
    }

    /**
     * True when focusOwner is the panel or one of the same four parts registered with the
     * controller in the constructor.
     */
    public final boolean containsComponent(Component focusOwner) {
  return equals(focusOwner) || headerPanel.equals(focusOwner) || commentList.equals(focusOwner) || inputArea.equals(focusOwner) || submitButton.equals(focusOwner);
 }


    /**
     * Hovering darkens the delete label, and pressing it deletes the comment in that label's row.
     */
    final class RemoveCommentListener extends MouseAdapter {

        @Override
        public final void mouseEntered(MouseEvent me) {
            ((JLabel)me.getSource()).setForeground(Color.DARK_GRAY);
        }

        @Override
        public final void mouseExited(MouseEvent me) {
            ((JLabel)me.getSource()).setForeground(Color.GRAY);
        }

        @Override
        public final void mousePressed(MouseEvent me) {
            // The source label sits directly in the row panel, so its parent is the row, and the
            // row's index in commentList is the comment's index in the list. With three rows,
            // pressing the second row's label gives i = 1 and removes comments.get(1).
            final JPanel panelToRemove = (JPanel) ((Component)me.getSource()).getParent();
            for (int i = 0; i < commentList.getComponentCount(); i++) {
                Component source = commentList.getComponent(i);
                if (panelToRemove.equals(source)) {
                    removeCommentPanel(panelToRemove, i);
                    // Puts the placeholder back once the last row is gone, which keeps commentList
                    // non-empty for SubmitListener.
                    if (commentList.getComponentCount() == 0) {
                        commentList.add(emptyLabel);
                    }
                    // The shortened list is persisted only after a match; a press on a row that
                    // isn't found changes nothing.
                    store.setComments(comments);
                    break;
                }
            }
        }
    }

    /**
     * A press on the list background moves focus to commentList, one of the components the
     * controller tracks.
     */
    static final class FocusOnPressListener extends MouseAdapter {
        @Override
        public final void mousePressed(MouseEvent me) {
            ((JPanel)me.getSource()).requestFocus();
        }
    }

    final class SubmitListener implements ActionListener {

        @Override
        public final void actionPerformed(ActionEvent ae) {
            // Blank input and the untouched placeholder are both rejected: the placeholder text is
            // restored and focus moves to the button.
            String text = inputArea.getText().trim();
            if (text.isEmpty() || text.equals(translator.getString(4))) {
                inputArea.setText(translator.getString(4));
                submitButton.requestFocus();
                return;
            }
            // Relies on commentList never being empty; the placeholder is removed before the first
            // real row is added.
            if (commentList.getComponent(0).equals(emptyLabel)) {
                commentList.remove(emptyLabel);
            }
            // The stored text is the untrimmed input; trimming served only the emptiness check.
            final CommentData newCommentData = new CommentData(userName, new Date(), inputArea.getText());
            // Once the placeholder is gone, the component count equals the new row's index, so
            // shading keeps alternating; with two rows present the new one gets rownum 2.
            addCommentPanel(newCommentData, commentList.getComponentCount());

            // scroll the newly added comment into view
            scrollPane.revalidate();
            // The list height is read now and applied on a later dispatch; setValue clamps it to
            // the scroll bar's range, so the view ends at the bottom.
            final int height = commentList.getHeight();
            Dispatch.runLater(new ThunkAction(){
                @Override
                public final void run() {
                    scrollPane.getVerticalScrollBar().setValue(height);
                }
            });
            inputArea.requestFocus();
            inputArea.setText("");
            // The comment joins the shared list before persisting, so the store receives it, and
            // then the controller's pressed flag is cleared.
            comments.add(newCommentData);
            store.setComments(comments);
            controller.setPressed(false);
        }
    }

    final class CommentKeyListener extends KeyAdapter {
        /**
         * Invoked when a key has been pressed.
         */
        @Override
        public final void keyPressed(KeyEvent e) {
            // A key press on an empty input tells the controller a press is under way;
            // SubmitListener clears this after posting.
            if (inputArea.getText().isEmpty()){
                controller.setPressed(true);
            }
            // Matches only Shift alone with Enter. The newline is appended at the end of the text,
            // not at the caret, and consuming the event keeps the area from inserting a second
            // one.
            if (e.getModifiers() == InputEvent.SHIFT_MASK && e.getKeyCode() == KeyEvent.VK_ENTER) {
                inputArea.append("\n");
                e.consume();
                return;
            }
            if (e.getKeyCode() == KeyEvent.VK_ENTER) {
                // Plain Enter submits; the submit listener ignores its event, so null is passed,
                // and consuming the key stops Enter from adding a newline.
                submitListener.actionPerformed(null);
                e.consume();
            }
        }
    }

    static final class ConsumeClickListener extends MouseAdapter {
        @Override
        public final void mouseClicked(MouseEvent me) {
            me.consume();
        }
    }

}
