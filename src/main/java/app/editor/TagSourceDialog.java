/*
 * Lets the user edit the source of a custom tag embedded in an HTML editor pane, in a text area
 * guarded so that the surrounding delimiters cannot be typed over or deleted. The constructor
 * turns the stored text into a display form and records whether it is a comment, and getTagText
 * reverses that for saving. editTag opens the dialog for the tag under the selection. On OK,
 * actionPerformed writes new id, src and marker attributes onto that one character and registers
 * the text under the new id. create instead opens an unbound dialog with insertOnSave off, which
 * broadcasts the edited text as an insert-HTML event.
 */
package app.editor;

import com.lorvoria.editlive.common.EditorController;
import com.lorvoria.editlive.common.TextEvent;
import com.lorvoria.editlive.java2.editor.EditorDocument;

import java.awt.Container;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.Enumeration;
import java.util.StringTokenizer;

import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.text.AttributeSet;
import javax.swing.text.Element;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLDocument;

public final class TagSourceDialog extends JDialog
implements ActionListener, KeyListener {
    /**
     * Set when keyPressed blocks a key, so that keyTyped also consumes the matching typed event,
     * since the character itself arrives in that separate event.
     */
    private boolean swallowNextTyped;
    public final JTextArea textArea;
    private final EditLivePane editorPane;
    private final EditorController host;
    /**
     * True when the source is an HTML comment shown without its !-- and -- delimiters. In that
     * case keyPressed applies no guard and getTagText adds the delimiters back.
     */
    private boolean commentMode;
    /**
     * When false, actionPerformed only disposes the dialog and leaves the document untouched.
     */
    private boolean insertOnSave = true;

    private final DialogButtonPanel buttons = new DialogButtonPanel(this);

    private TagSourceDialog(Frame frame, EditorController host,
            EditLivePane editorPane, String tagText) {
        super(frame);
        setTitle(ResourceStrings.getString(60));

        this.host = host;
        this.editorPane = editorPane;
        // A null source is treated as empty, which falls through to the last branch and shows <>.
        tagText = tagText == null ? "" : tagText;
        if (tagText.trim().startsWith("{%")
                || tagText.trim().startsWith("{WCM")
                || tagText.trim().startsWith("{/WCM")) {
            // expression and WCM tags are left as they are
        } else if (tagText.trim().endsWith("%}%")) {
            // Drops the first and last characters of the source as stored.
            tagText = tagText.substring(1, tagText.length() - 1);
        } else if (tagText.startsWith("!--")) { // commented code
            // Comment sources lose the leading !-- and, if present, the trailing --, so only the
            // body is editable. For example, !--note-- becomes note.
            tagText = tagText.substring(3);
            if (tagText.endsWith("--")) {
                tagText = tagText.substring(0, tagText.length() - 2);
            }
            commentMode = true;
        } else {
            // Any other source is a plain tag stored without angle brackets and is shown wrapped
            // in them. For example, b class=x becomes <b class=x>.
            tagText = new StringBuilder("<").append(tagText).append('>')
                    .toString();
        }

        textArea = ComponentFactory.newTextArea(10, 40);
        textArea.setText(tagText);
        textArea.setName("editor");
        if (tagText.startsWith("<!--")) {
            // Places the caret just past a leading <!-- so that typing starts inside the comment.
            textArea.setCaretPosition(4);
        }
        textArea.addKeyListener(this);

        JPanel okPanel = buttons.buildDefaultPanel();
        // The dialog itself handles OK through actionPerformed; create adds a further OK listener
        // of its own.
        buttons.addOkListener(this);

        JCheckBox cb;
        final String wrapTheText = ResourceStrings.getString(262);
        cb = ComponentFactory.newCheckBox(wrapTheText);
        cb.addActionListener(new ActionListener() {
            @Override
            public final void actionPerformed(ActionEvent ae) {
                boolean selected = ((JCheckBox)ae.getSource()).isSelected();
                textArea.setWrapStyleWord(selected);
                textArea.setLineWrap(selected);
            }});
        // Comments open with wrapping on and the checkbox ticked to match.
        if (commentMode) {
            cb.setSelected(true);
            textArea.setWrapStyleWord(true);
            textArea.setLineWrap(true);
        }

        Container content = getContentPane();
        content.setLayout(new GridBagLayout());
        GridBagConstraints c = new GridBagConstraints();

        // The text area row spans the full width and takes all the extra space when the dialog is
        // resized.
        c.gridwidth = GridBagConstraints.REMAINDER;
        c.anchor = GridBagConstraints.LINE_END;
        c.fill = GridBagConstraints.BOTH;
        c.insets.top = 20;
        c.insets.left = 20;
        c.insets.right = 20;
        c.weighty = 1;
        c.weightx = 1;
        content.add(new JScrollPane(textArea), c);

        // The checkbox and the buttons share the next row at natural size, both anchored to the
        // trailing edge.
        c.gridwidth = 1;
        c.anchor = GridBagConstraints.LINE_END;
        c.fill = GridBagConstraints.NONE;
        c.insets.top = 14;
        c.insets.bottom = 20;
        c.insets.right = 0;
        c.weighty = 0.0;
        c.weightx = 0.0;
        content.add(cb, c);

        c.anchor = GridBagConstraints.LINE_END;
        c.insets.left = 14;
        c.insets.right = 20;
        LayoutHelper.addPaddedComponent(content, okPanel, c);

        pack();
        ComponentFactory.centerDialog(this);
    }

    public static TagSourceDialog create(Frame frame,
            final EditorController controller, String tagText) {
        // Built without a host or an editor pane. Clearing insertOnSave before the dialog is shown
        // keeps actionPerformed from using either of them.
        TagSourceDialog dialog = new TagSourceDialog(frame, null, null, tagText);
        dialog.insertOnSave = false;
        dialog.buttons.addOkListener(new ActionListener() {
            @Override
            public final void actionPerformed(ActionEvent ae) {
                // getTagText has already dropped a leading <, and a trailing > is stripped here so
                // the text ends up wrapped in exactly one pair. For example, <b> becomes b, and is
                // then rebuilt as <b> before URL encoding with the controller's charset.
                String tag = dialog.getTagText();
                if (tag.endsWith(">")) {
                    tag = tag.substring(0, tag.length() - 1);
                }
                String prompt = UrlEncoder.encodeString(
                        new StringBuilder("<")
                                .append(tag)
                                .append('>').toString(),
                        controller.getEffectiveCharset());
                controller.eventBroadcaster.broadcastEvent(new TextEvent(frame,
                        TextEvent.CUSTOM_ACTION,
                        prompt, TextEvent.CustomAction.INSERT_HTML_ACTION));
            }});
        dialog.setVisible(true);
        return dialog;
    }

    public static void editTag(EditorController controller,
            EditLivePane editorPane) {
        int position = editorPane.getSelectionStart();
        HTMLDocument doc = (HTMLDocument)editorPane.getDocument();
        Element elem = doc.getCharacterElement(position);
        AttributeSet attrs = elem.getAttributes();
        // Only a character element that carries an ID attribute is treated as a custom tag, and
        // its source is looked up in the registry by that ID.
        String tagID = (String)attrs.getAttribute(HTML.Attribute.ID);
        if (tagID != null) {
            String tagText = controller.getTagRegistry()
                    .getCustomTags().get(tagID);
            Frame window = JOptionPane.getFrameForComponent(editorPane);
            new TagSourceDialog(window, controller, editorPane, tagText)
                    .setVisible(true);
        }
        // The editor is marked modified and refocused whether or not a dialog opened.
        controller.setEditorModified(true);
        editorPane.requestFocus();
    }

    @Override
    public final void keyPressed(KeyEvent ke) {
        // The cut-off values define the guarded ends of the text. With the defaults of 0 and 0,
        // the leading < and the trailing > are protected. For a <!-- start they widen to 3 and 2,
        // and in comment mode -1 disables every check.
        int startCutOff = 0;
        int endCutOff = 0;
        if (commentMode) {
            startCutOff = -1;
            endCutOff = -1;
        } else if (textArea.getText().startsWith("<!--")) {
            startCutOff = 3;
            endCutOff = 2;
        }
        int selectionStart = textArea.getSelectionStart();
        int selectionEnd = textArea.getSelectionEnd();

        // Backspace with no selection removes the character before the caret, hence the extra +1.
        // With <b> (length 3), a caret at 1 is blocked because it would delete <. A caret at 2
        // deletes b, and a caret at 3 is blocked because it would delete >.
        if (ke.getKeyCode() == KeyEvent.VK_BACK_SPACE) {
            if (selectionStart == selectionEnd) {
                if (selectionStart <= startCutOff + 1
                        || selectionEnd >= (
                                textArea.getText().length() - endCutOff)) {
                    ke.setKeyCode(KeyEvent.VK_UNDEFINED);
                    ke.consume();
                    swallowNextTyped = true;
                }
            } else {
                if (selectionStart <= startCutOff
                        || selectionEnd >= (
                                textArea.getText().length() - endCutOff)) {
                    ke.setKeyCode(KeyEvent.VK_UNDEFINED);
                    ke.consume();
                    swallowNextTyped = true;
                }
            }
        } else if (ke.getKeyCode() == KeyEvent.VK_DELETE) {
            if (selectionStart == selectionEnd) {
                if (selectionStart <= startCutOff
                        || selectionEnd >= (
                                textArea.getText().length() - endCutOff - 1)) {
                    ke.setKeyCode(KeyEvent.VK_UNDEFINED);
                    ke.consume();
                }
            } else {
                if (selectionStart <= startCutOff
                        || selectionEnd >= (
                                textArea.getText().length() - endCutOff)) {
                    ke.setKeyCode(KeyEvent.VK_UNDEFINED);
                    ke.consume();
                }
            }
        } else if ((ke.getKeyCode() >= KeyEvent.VK_PAGE_UP
                        && ke.getKeyCode() <= KeyEvent.VK_DOWN)
                || (ke.getModifiers() == KeyEvent.CTRL_MASK
                        && ke.getKeyCode() == KeyEvent.VK_A)) {
            return;
        } else {
            // Every other key, typing included, is refused when the caret or selection touches a
            // guarded end. With <b>, typing at 0 or 3 is blocked, and typing at 1 or 2 is allowed.
            if (selectionStart <= startCutOff
                    || selectionEnd >= (textArea.getText().length() - endCutOff)) {
                ke.setKeyCode(KeyEvent.VK_UNDEFINED);
                ke.consume();
                swallowNextTyped = true;
            }
        }
    }

    @Override
    public final void keyReleased(KeyEvent ke) {}

    @Override
    public final void keyTyped(KeyEvent ke) {
        // Clears the flag after one use, so only the typed event that follows a blocked press is
        // dropped.
        if (swallowNextTyped) {
            ke.consume();
            swallowNextTyped = false;
        }
    }

    private String getTagText() {
        // Reverses the constructor's display form. Comments regain their delimiters; other tags
        // lose the leading < but keep any trailing >, which callers strip themselves.
        String tag = textArea.getText().trim();
        if (commentMode) {
            tag = new StringBuilder("!--").append(tag).append("--").toString();
        } else if (tag.startsWith("<")) { // strip the leading angle bracket
            tag = tag.substring(1);
        }
        return tag;
    }

    @Override
    public final void actionPerformed(ActionEvent ae) {
        if (insertOnSave) {
            // The text goes to the registry without a trailing >; an empty text skips that check.
            String tagText = getTagText();
            // removes the last angle bracket at the end.
            if (!tagText.isEmpty()
                    && (tagText.charAt(tagText.length() - 1) == '>')) {
                tagText = tagText.substring(0, tagText.length() - 1);
            }
            // The attributes of the character at the selection start serve as the base for the new
            // set.
            MutableAttributeSet currentAttribute = AttributeCopier.copyOf(
                    ((HTMLDocument)editorPane.getDocument())
                            .getCharacterElement(editorPane.getSelectionStart()).getAttributes());
            String tagId;
            String tagSrc;
            // String.valueOf turns a missing ID into the text null, so only an existing ID that
            // contains Script takes this branch. classifyTag("Script") returns Script, since S
            // matches no case.
            if (String.valueOf(currentAttribute.getAttribute(HTML.Attribute.ID))
                    .contains("Script")) {
                tagId = new StringBuilder("elJavaScriptTag")
                        .append(HtmlConverter.nextId()).toString();
                tagSrc = classifyTag("Script");
            } else {
                // The shared id counter gives each tag its own number, e.g. "elCustomTag3".
                tagId = new StringBuilder("elCustomTag")
                        .append(HtmlConverter.nextId()).toString();
                tagSrc = classifyTag(tagText);
            }
            // The new ID, SRC and marker go in first. The copy loop then keeps every other
            // existing attribute and writes the new values over any id or src key, matched by name
            // ignoring case.
            MutableAttributeSet attribs = new AttributeSetImpl();
            attribs.addAttribute(HTML.Attribute.ID, tagId);
            attribs.addAttribute(HTML.Attribute.SRC, tagSrc);
            attribs.addAttribute("isELJCustomTag", "true");
            Enumeration e = currentAttribute.getAttributeNames();
            while (e.hasMoreElements()) {
                Object o = e.nextElement();
                if ("id".equalsIgnoreCase(o.toString())) {
                    attribs.addAttribute(o, tagId);
                } else if ("src".equalsIgnoreCase(o.toString())) {
                    attribs.addAttribute(o, tagSrc);
                } else {
                    attribs.addAttribute(o, currentAttribute.getAttribute(o));
                }
            }

            var selectionStart = editorPane.getSelectionStart();
            // Extends the selection over the single tag character. Its attributes are then
            // replaced wholesale, because the last argument is true.
            editorPane.setSelectionEnd(selectionStart + 1);
            ((EditorDocument)editorPane.getStyledDocument())
            .setCharacterAttributes(
                    editorPane.getSelectionStart(), 1, attribs, true);
            // The registry maps the new id to the source without its trailing >, which editTag
            // later reads back.
            host.getTagRegistry().getCustomTags().put(tagId, tagText);
        }

        dispose();
    }

    public static String classifyTag(String s) {
        // Takes the first token, split on whitespace and >. For %= x % the type is %, for
        // !--note-- it is !, and for b class=x it is b.
        StringTokenizer tokenizer = new StringTokenizer(
                s, " \t\n\r\f>");
        String type = "";

        if (tokenizer.hasMoreTokens()) {
            type = tokenizer.nextToken();
        }

        // An empty or blank input yields an empty type.
        if (type.isEmpty()) {
            type = "";
        } else {
            switch (type.charAt(0)) {
            case '!':
                type = "!";
                break;
            case '%':
                // Percent tags that end in %}% are reported as {%}; other percent tags are
                // reported as %.
                type = s.endsWith("%}%") ? "{%}" : "%";
                break;
            case '#':
                type = "#";
                break;
            case '?':
                type = "?";
                break;
            case '{': // WCM and VIP property tags
                if (type.startsWith("{WCM") || type.startsWith("{VIP")) {
                    type = (type.endsWith("}"))
                            ? type.substring(1, type.length() - 1) // {WCMFoo}
                            : type.substring(1); // {WCMFoo WCMBar}
                } else if (type.startsWith("{/WCM") || type.startsWith("{/VIP")) {
                    // Closing property tags keep their slash; for example, {/WCMFoo} gives
                    // /WCMFoo.
                    type = (type.endsWith("}"))
                            ? type.substring(1, type.length() - 1)
                            : type.substring(1);
                } else { // refers to some expression
                    type = "{%}";
                }
                break;
            }
        }

        return type;
    }
}
