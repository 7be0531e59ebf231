/*
 * Turns the editor's paragraph, list, marker, rule, comment and form commands into work on the
 * pane the editor holds when each event arrives. The listener from createListener switches on the
 * action command. Most branches wrap the edit in a ThunkAction handed to editor.post, which later
 * runs it through editor.getModifier(). Some branches open a dialog first and post only after it
 * closes, list commands go to the two delegates built with the listener, and every other command
 * falls through to createFormTask. createFormTask, fieldHtml, valuesOf and setValues make up the
 * form path: they read an element's attributes into a dialog and write its results back.
 */
package app.editor;

import com.lorvoria.editlive.common.EditorController;
import com.lorvoria.editlive.common.ElementUtils;
import com.lorvoria.editlive.common.EventListener;
import com.lorvoria.editlive.common.TextEvent;
import com.lorvoria.editlive.java2.editor.Editor;
import com.lorvoria.editlive.java2.editor.EditorDocument;
import com.lorvoria.editlive.java2.editor.context.EditorContext;

import java.awt.Frame;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JOptionPane;
import javax.swing.text.AttributeSet;
import javax.swing.text.Element;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.html.HTML;

/**
 * Changes the paragraphs and blocks at the caret: alignment (35-37), indent and outdent (72/73),
 * paragraph styles (76), horizontal rule (244) and section (327) properties, and the lists, which
 * ListAction (64, 65, 353) and ListCreationAction (105) handle; shows or hides the paragraph marks
 * (238) and asks for a custom page width (351); inserts a horizontal rule (67) or an HTML comment
 * (235) at the caret; inserts forms (270) and form fields (271-282) and edits their properties
 * (266, 267).
 */
public final class ParagraphListenerFactory {

    private ParagraphListenerFactory() {
    }

    /**
     * The two list delegates are built once here, not per event, so every event this listener
     * receives reaches the same two delegate instances.
     */
    public static EventListener createListener(final EditorContext editor, final EditorController controller) {
        final Editor.EditorAccess access = editor.getAccess();
        final EventListener lists = ListAction.createListener(access);
        final EventListener listProperties = ListCreationAction.createListener(access, controller);

        return new EventListener() {
            @Override
            public final void raiseEvent(final TextEvent event) {
                // Read once per event, so each posted task acts on the pane captured here, even
                // though it runs later.
                final EditLivePane pane = editor.getEditor();
                switch (event.getActionCommand()) {
                case TextEvent.ALIGN_RIGHT_ACTION:
                case TextEvent.ALIGN_LEFT_ACTION:
                case TextEvent.ALIGN_CENTER_ACTION:
                    // The alignment comes from the same command inside the task, so right, left
                    // and centre share one task body, and the change goes through the modifier
                    // current when the task runs.
                    editor.post(new ThunkAction() {
                        @Override
                        public final void run() {
                            AlignmentStateSource.applyAlignment(editor.getModifier(), pane,
                                    AlignmentStateSource.alignmentFor(event.getActionCommand()));
                        }
                    });
                    // Marked handled as soon as the task is posted, before it has run, so handled
                    // means accepted, not finished.
                    event.setHandled(true);
                    break;
                case TextEvent.INDENT_ACTION:
                case TextEvent.OUTDENT_ACTION:
                    editor.post(new ThunkAction() {
                        @Override
                        public final void run() {
                            ListIndentation.applyIndent(event, editor.getModifier(), pane);
                        }
                    });
                    event.setHandled(true);
                    break;
                case TextEvent.FONT_STYLE_ACTION:
                    // The style picker's heading entry carries no style, and is left alone.
                    for (final ClassItem style : TypeCasts.castOrEmpty(event.getExtraObject(), ClassItem.class)) {
                        // A task is posted for each ClassItem the cast yields, and the event is
                        // marked handled only inside the loop, so an extra object of another kind
                        // posts nothing and leaves the event unhandled.
                        editor.post(new ThunkAction() {
                            @Override
                            public final void run() {
                                StyleApplier.applyStyle(editor.getModifier(), pane, style);
                            }
                        });
                        event.setHandled(true);
                    }
                    break;
                case TextEvent.HR_PROPERTIES_ACTION:
                    // When no rule is selected, no dialog opens and the event stays unhandled.
                    if (HrUtil.isHrSelected(pane)) {
                        final HrPropertiesDialog dialog = new HrPropertiesDialog(JOptionPane.getFrameForComponent(pane),
                                controller);
                        // The dialog starts from the selected rule's current attributes.
                        dialog.loadAttributes(HrUtil.getHrAttributes(pane));
                        dialog.setVisible(true);
                        // Checked after setVisible returns; an unconfirmed dialog posts no change,
                        // but the event is still marked handled.
                        if (dialog.isConfirmed()) {
                            // The dialog's attributes are read when the task runs, not when it is
                            // posted.
                            editor.post(new ThunkAction() {
                                @Override
                                public final void run() {
                                    HrUtil.applyHrAttributes(editor.getModifier(), pane, dialog.getAttributes());
                                }
                            });
                        }
                        event.setHandled(true);
                    }
                    break;
                case TextEvent.SECTION_PROPERTIES_ACTION:
                    // Unlike the rule dialog above, the section dialog is opened from inside the
                    // posted task.
                    editor.post(new ThunkAction() {
                        @Override
                        public final void run() {
                            PropertiesDialog.showPropertiesDialog(pane, editor.getModifier(), controller.getActionHandler());
                        }
                    });
                    event.setHandled(true);
                    break;
                case TextEvent.PARAGRAPH_MARKER_ACTION:
                    // The paragraph views draw the marks while the document's property is true;
                    // 239 or 240 then tells the toggle action which way it went.
                    final EditorDocument document = pane.getLorvoriaDocument();
                    // A missing or non-Boolean property counts as off, so the first toggle shows
                    // the marks: null gives show true, and TRUE gives show false.
                    final boolean show = !Boolean.TRUE.equals(document.getProperty("showParagraphMarker"));
                    document.putProperty("showParagraphMarker", Boolean.valueOf(show));
                    // The refresh comes after the property is written, so the repaint sees the new
                    // value.
                    editor.getOwner().refreshView();
                    controller.eventBroadcaster.broadcastSimpleEvent(show ? TextEvent.PARAGRAPH_MARKER_UPDATE_ON : TextEvent.PARAGRAPH_MARKER_UPDATE_OFF);
                    event.setHandled(true);
                    break;
                case TextEvent.PAGE_WIDTH_DIALOG_ACTION:
                    // The dialog sends the width it is given as event 352.
                    CustomSizeDialog.show(pane, controller.eventBroadcaster).dialog.setVisible(true);
                    event.setHandled(true);
                    break;
                case TextEvent.INSERT_HR_ACTION:
                    // The rule is inserted at once through the controller, not posted, and no
                    // modifier is involved.
                    controller.insertHtmlAtCursor("<hr>");
                    event.setHandled(true);
                    break;
                case TextEvent.INSERT_COMMENT:
                    // JOptionPane returns null when this input dialog is cancelled; the prompt is
                    // a resource string and the field starts empty.
                    final String comment = (String) JOptionPane.showInputDialog(JOptionPane.getFrameForComponent(pane), null,
                            ResourceStrings.getString(1116), JOptionPane.QUESTION_MESSAGE, null, null, "");
                    // Only a cancel skips the insert: an empty entry still inserts an empty
                    // comment, "<!---->". The event is handled either way.
                    if (comment != null) {
                        controller.insertHtmlAtCursor("<!--" + comment + "-->");
                    }
                    event.setHandled(true);
                    break;
                case TextEvent.ORDERED_LIST_ACTION:
                case TextEvent.UNORDERED_LIST_ACTION:
                case TextEvent.LIST_TYPE_ACTION:
                    // The delegate decides whether the event is handled, and this branch leaves
                    // that to it.
                    lists.raiseEvent(event);
                    break;
                case TextEvent.LIST_PROPERTIES_ACTION:
                    listProperties.raiseEvent(event);
                    break;
                default:
                    // Every command not matched above comes here; a null task means the command is
                    // no form command, and the event is then left unhandled.
                    final ThunkAction form = createFormTask(editor, controller, event.getActionCommand());
                    if (form != null) {
                        editor.post(form);
                        event.setHandled(true);
                    }
                }
            }
        };
    }

    /**
     * The work of a form command, or null for any other command. A new field is a plain element of
     * its kind at the caret, given its name and values through the field properties.
     */
    static ThunkAction createFormTask(final EditorContext editor, final EditorController controller, final int command) {
        final EditLivePane pane = editor.getEditor();
        // Looked up once, when the task is built, and used as the owner of each dialog the task
        // opens.
        final Frame frame = JOptionPane.getFrameForComponent(pane);
        switch (command) {
        case TextEvent.INSERT_FORM_ACTION:
            return new ThunkAction() {
                @Override
                public final void run() {
                    final FormDialog dialog = new FormDialog(frame, new HashMap<Object, Object>());
                    dialog.setVisible(true);
                    if (dialog.isInputValid()) {
                        // Each attribute with a non-null value becomes name="value", in the order
                        // the attribute map iterates; for {action=/send, method=null}, the result
                        // is <form action="/send"><p></p></form>.
                        final StringBuilder form = new StringBuilder("<form");
                        for (final Map.Entry<Object, Object> attribute : dialog.getAttributes().entrySet()) {
                            if (attribute.getValue() != null) {
                                form.append(' ').append(attribute.getKey()).append("=\"").append(attribute.getValue()).append('"');
                            }
                        }
                        // The new form wraps one empty paragraph and goes in at the caret.
                        controller.insertHtmlAtCursor(form.append("><p></p></form>").toString());
                    }
                }
            };
        case TextEvent.FORM_PROPERTIES_ACTION:
            return new ThunkAction() {
                @Override
                public final void run() {
                    // The form is searched for among the ancestors of the character element at the
                    // caret, so the caret may sit anywhere inside the form.
                    final Element form = ElementUtils.findAncestorByTag(HTML.Tag.FORM,
                            pane.getLorvoriaDocument().getCharacterElement(pane.getCaretPosition()));
                    // Outside any form nothing opens, but the task was already posted, so the
                    // event was marked handled.
                    if (form != null) {
                        final FormDialog dialog = new FormDialog(frame, valuesOf(form));
                        dialog.setVisible(true);
                        if (dialog.isInputValid()) {
                            setValues(editor, form, dialog.getAttributes());
                        }
                    }
                }
            };
        case TextEvent.FORM_FIELD_PROPERTIES_ACTION:
            return new ThunkAction() {
                @Override
                public final void run() {
                    // The field is taken at the selection start, not at the caret.
                    final Element field = pane.getLorvoriaDocument().getCharacterElement(pane.getSelectionStart());
                    final Object tag = field.getAttributes().getAttribute(StyleConstants.NameAttribute);
                    final Object type = field.getAttributes().getAttribute(HTML.Attribute.TYPE);
                    // Branches go by tag, then by the type attribute. The equals calls are made on
                    // the string literals, so a null or non-String type matches none of them. Text
                    // areas and selects confirm through isConfirmed and return getValues, while
                    // the input dialogs use isInputValid.
                    if (tag == HTML.Tag.TEXTAREA || tag == HTML.Tag.SELECT) {
                        final PropertyValuesDialog dialog = tag == HTML.Tag.TEXTAREA
                                ? new TextAreaDialog(frame, valuesOf(field)) : new SelectDialog(frame, valuesOf(field));
                        dialog.setVisible(true);
                        if (dialog.isConfirmed()) {
                            setValues(editor, field, dialog.getValues());
                        }
                    } else if (tag == HTML.Tag.INPUT && (type == null || "text".equals(type) || "password".equals(type)
                            || "file".equals(type))) {
                        // A missing type joins text, password and file here, and this branch comes
                        // before the final INPUT branch, which would otherwise take all of them.
                        final TextInputDialog dialog = new TextInputDialog(frame, valuesOf(field));
                        dialog.setVisible(true);
                        if (dialog.isInputValid()) {
                            setValues(editor, field, dialog.getAttributes());
                        }
                    } else if (tag == HTML.Tag.INPUT && ("checkbox".equals(type) || "radio".equals(type))) {
                        final CheckboxDialog dialog = new CheckboxDialog(frame, valuesOf(field), ResourceStrings.getString(1266));
                        dialog.setVisible(true);
                        if (dialog.isInputValid()) {
                            setValues(editor, field, dialog.getAttributes());
                        }
                    } else if (tag == HTML.Tag.INPUT && ("button".equals(type) || "submit".equals(type) || "reset".equals(type))) {
                        final ButtonDialog dialog = new ButtonDialog(frame, valuesOf(field), ResourceStrings.getString(1266));
                        dialog.setVisible(true);
                        if (dialog.isInputValid()) {
                            setValues(editor, field, dialog.getAttributes());
                        }
                    } else if (tag == HTML.Tag.INPUT) {
                        // Catch-all for every other input, including hidden and image fields and
                        // any type attribute that is not a String; this dialog returns its values
                        // through collectValues rather than getAttributes. A tag that is not
                        // INPUT, TEXTAREA or SELECT opens nothing.
                        final InputDialog dialog = new InputDialog(frame, valuesOf(field), ResourceStrings.getString(1266));
                        dialog.setVisible(true);
                        if (dialog.isInputValid()) {
                            setValues(editor, field, dialog.collectValues());
                        }
                    }
                }
            };
        default:
            // A new field needs no dialog: fieldHtml's markup is inserted as it is, and a null
            // from fieldHtml makes createFormTask return null.
            final String field = fieldHtml(command);
            return field == null ? null : new ThunkAction() {
                @Override
                public final void run() {
                    controller.insertHtmlAtCursor(field);
                }
            };
        }
    }

    private static String fieldHtml(final int command) {
        // The image field is an input of type image, not an img element; any command outside this
        // list yields null.
        switch (command) {
        case TextEvent.INSERT_TEXT_FIELD_ACTION:
            return "<input type=\"text\">";
        case TextEvent.INSERT_PASSWORD_FIELD_ACTION:
            return "<input type=\"password\">";
        case TextEvent.INSERT_HIDDEN_FIELD_ACTION:
            return "<input type=\"hidden\">";
        case TextEvent.INSERT_FILE_FIELD_ACTION:
            return "<input type=\"file\">";
        case TextEvent.INSERT_BUTTON_FIELD_ACTION:
            return "<input type=\"button\">";
        case TextEvent.INSERT_SUBMIT_FIELD_ACTION:
            return "<input type=\"submit\">";
        case TextEvent.INSERT_RESET_FIELD_ACTION:
            return "<input type=\"reset\">";
        case TextEvent.INSERT_CHECKBOX_FIELD_ACTION:
            return "<input type=\"checkbox\">";
        case TextEvent.INSERT_RADIO_FIELD_ACTION:
            return "<input type=\"radio\">";
        case TextEvent.INSERT_TEXTAREA_FIELD_ACTION:
            return "<textarea></textarea>";
        case TextEvent.INSERT_SELECT_FIELD_ACTION:
            return "<select></select>";
        case TextEvent.INSERT_IMAGE_FIELD_ACTION:
            return "<input type=\"image\">";
        default:
            return null;
        }
    }

    /** The element's own attributes, as the properties dialogs read them. */
    private static Map<Object, Object> valuesOf(final Element element) {
        // The attributes are copied name by name into a new HashMap, so the map the dialog gets is
        // separate from the element's attribute set.
        final Map<Object, Object> values = new HashMap<Object, Object>();
        final AttributeSet attributes = element.getAttributes();
        for (final Enumeration<?> names = attributes.getAttributeNames(); names.hasMoreElements();) {
            final Object name = names.nextElement();
            // The tag name is stored as an attribute too; it is skipped so it is not offered to
            // the dialogs.
            if (name != StyleConstants.NameAttribute) {
                values.put(name, attributes.getAttribute(name));
            }
        }
        return values;
    }

    /** Writes the dialog's values on the element; a null value takes the attribute away. */
    private static void setValues(final EditorContext editor, final Element element, final Map<Object, Object> values) {
        // Only non-null values go into the set: for {name=q, value=null}, the set holds just
        // name=q.
        final MutableAttributeSet set = new AttributeSetImpl();
        for (final Map.Entry<Object, Object> value : values.entrySet()) {
            if (value.getValue() != null) {
                set.addAttribute(value.getKey(), value.getValue());
            }
        }
        // Every key the dialog returned, including those with null values, is passed with the set,
        // so in the example above both name and value are named to the modifier.
        editor.getModifier().setElementAttributes(element, set, values.keySet());
    }
}
