/*
 * Shows an HTML form control in the editor by building a matching Swing component and stamping it
 * onto the page through the container's cell renderer pane. updateComponent builds the component
 * once from the element's tag, type and model. It then reapplies attributes such as size, rows,
 * cols, value and checked on each parent change and document event, and may swap a select between
 * a combo box and a scrolling list. Where the document is editable at the element's start, a
 * ResizeHandles wrapper turns dragged sizes into those same attributes. Preferred spans are cached
 * from the component until the next refresh.
 */
package app.editor;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.java2.editor.EditorDocument;
import com.lorvoria.editlive.java2.editor.RuntimePlatform;
import com.lorvoria.editlive.view.CursorChangeView;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.Shape;

import javax.swing.AbstractButton;
import javax.swing.AbstractListModel;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.ButtonModel;
import javax.swing.ComboBoxModel;
import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JPasswordField;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.ListModel;
import javax.swing.ListSelectionModel;
import javax.swing.UIManager;
import javax.swing.event.DocumentEvent;
import javax.swing.text.AttributeSet;
import javax.swing.text.Document;
import javax.swing.text.Element;
import javax.swing.text.JTextComponent;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.View;
import javax.swing.text.ViewFactory;
import javax.swing.text.html.CSS;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLDocument;
import javax.swing.text.html.Option;

public class FormControlView extends ThinBoundsView implements CursorChangeView {
    private static final Log log = LogFactory.getLog(FormControlView.class);

    /**
     * Resize handles for the control; null when the document is not editable at the element's
     * start, and never set for buttons, checkboxes, radios or hidden inputs.
     */
    private ResizeHandles wrapper;
    /**
     * The Swing component painted for this element; built on the first updateComponent call,
     * replaced only when a select switches form, and left null for tags other than input, select
     * and textarea.
     */
    private JComponent component;
    /**
     * Kept so later refreshes can reapply rows and cols to the text area inside its scroll pane.
     */
    private JTextArea textArea;
    /**
     * The list inside the scroll pane of a list-form select; set to null when the select becomes a
     * combo box, so only list-form selects get row and model updates.
     */
    private JList list;
    /**
     * Text field of a file input, which sits inside a Box with the browse button; refreshes set
     * its columns directly.
     */
    private JTextField fileField;
    /**
     * Draws the border of a hidden input over its placeholder field; null for every other control.
     */
    private BorderPainter hiddenView;

    /**
     * Preferred width and height read from the component, with -1 meaning not yet read; every
     * updateComponent call resets both.
     */
    private float cachedWidth = -1, cachedHeight = -1;

    public FormControlView(Element e) {
        super(e);
    }

    /**
     * Points any existing resize handles at the new parent, links it, then builds or refreshes the
     * component; on the first call wrapper is still null because it is created inside
     * updateComponent.
     */
    @Override
    public void setParent(final View parent) {
        if (wrapper != null) wrapper.setView(parent);
        super.setParent(parent);
        updateComponent();
    }

    /**
     * The handles are positioned first, then the component is painted through the cell renderer
     * pane at the view's bounds with validation on, so it is laid out to those bounds without
     * joining the container; the change marker, selection and hidden-input border are drawn over
     * it in that order.
     */
    @Override
    public void paint(Graphics g, Shape a) {
        if (wrapper != null) wrapper.updateHandles(a);
        Rectangle r = a.getBounds();
        EditLivePane epane = (EditLivePane)getContainer();
        epane.getCellRendererPane().paintComponent(g, component, getContainer(),
            r.x, r.y, r.width, r.height, true);
        OperationMerger.paintChangeMarker(this, g, r);
        ViewUtils.paintSelection(this, g, r, wrapper);
        if (hiddenView != null) hiddenView.paint(g, a);
    }

    /**
     * Returns 0.75 on both axes, so three quarters of the view's span lies before its alignment
     * point in the parent's layout.
     */
    @Override
    public float getAlignment(int axis) {
        return 0.75F;
    }

    /**
     * Reads the component's preferred size once per refresh; updateComponent restores the -1
     * sentinel so a changed size, cols or rows attribute is measured again.
     */
    @Override
    public float getPreferredSpan(int axis) {
        if (axis == View.X_AXIS) {
            if (cachedWidth == -1) cachedWidth = component.getPreferredSize().width;
            return cachedWidth;
        }
        if (cachedHeight == -1) cachedHeight = component.getPreferredSize().height;
        return cachedHeight;
    }

    @Override
    public Cursor getCursorForView() {
        return Cursor.getDefaultCursor();
    }

    /**
     * Resize handles for a text or password field exist only when the document is editable at this
     * element's start offset.
     */
    private ResizeHandles createTextWrapper(JTextField c) {
        return ContentEditableChecker.isEditableAt((EditorDocument)getDocument(), getStartOffset()) ?
            new TextFieldView(this, c) : null;
    }

    /**
     * Runs in two phases: the first block builds the component only while none exists, and the
     * rest reapplies the current attributes on every call, so an edited element updates its
     * existing component instead of being rebuilt.
     */
    private void updateComponent() {
        if (component == null) {
            AttributeSet atts = getElement().getAttributes();
            HTML.Tag tag = (HTML.Tag) atts.getAttribute(StyleConstants.NameAttribute);
            Object model = atts.getAttribute(StyleConstants.ModelAttribute);
            JComponent newComponent = null;
            if (tag == HTML.Tag.INPUT) {
                // A plain button shows its value attribute, or an empty label when it has none.
                if ("button".equals((String) atts.getAttribute(HTML.Attribute.TYPE))) {
                    String text;
                    if ((text = (String) atts.getAttribute(HTML.Attribute.VALUE)) == null) text = "";
                    JButton jb = ComponentFactory.newButton(text);
                    if (model != null) jb.setModel((ButtonModel) model);
                    makeTransparent(jb);
                    newComponent = jb;
                } else {
                    String typeAttr = (String) atts.getAttribute(HTML.Attribute.TYPE);
                    // Submit and reset fall back to the look and feel's localized button text when
                    // value is absent.
                    if ("submit".equals(typeAttr) || "reset".equals(typeAttr)) {
                        String text;
                        if ((text = (String) atts.getAttribute(HTML.Attribute.VALUE)) == null)
                            text = "submit".equals(typeAttr) ?
                                UIManager.getString("FormView.submitButtonText") :
                                UIManager.getString("FormView.resetButtonText");
                        JButton jb = ComponentFactory.newButton(text);
                        if (model != null) jb.setModel((ButtonModel) model);
                        makeTransparent(jb);
                        newComponent = jb;
                    } else if ("checkbox".equals(typeAttr)) {
                        JComponent jcb = ComponentFactory.newCheckBox();
                        makeTransparent(jcb);
                        newComponent = jcb;
                        // The checked attribute counts by presence alone, so any value selects;
                        // the state is written into the shared model before the model is attached.
                        if (model != null) {
                            Object value = atts.getAttribute(HTML.Attribute.CHECKED);
                            boolean checked = (value != null);
                            ((ButtonModel) model).setSelected(checked);
                            ((AbstractButton) newComponent).setModel((ButtonModel) model);
                        }
                    } else if ("radio".equals(typeAttr)) {
                        JComponent c = ComponentFactory.newRadioButton();
                        makeTransparent(c);
                        newComponent = c;
                        // Radio buttons take their selection directly and are not bound to the
                        // model.
                        boolean checked = atts.getAttribute(HTML.Attribute.CHECKED) != null;
                        ((AbstractButton) newComponent).setSelected(checked);
                    } else if ("password".equals(typeAttr)) {
                        JPasswordField field;
                        newComponent = field = ComponentFactory.newPasswordField();
                        if (model != null) field.setDocument((Document)model);
                        int size = HTML.getIntegerAttributeValue(atts, HTML.Attribute.SIZE, -1);
                        // size counts only when positive; an absent or zero size gives 20 columns.
                        field.setColumns(size > 0 ? size : 20);
                        String v = (String) atts.getAttribute(HTML.Attribute.VALUE);
                        // Without a non-empty value the field shows the literal text password, so
                        // the masked field still shows some characters.
                        if (v != null && !v.isEmpty()) field.setText(v);
                        else field.setText("password");
                        wrapper = createTextWrapper((JTextField)newComponent);
                    } else if ("file".equals(typeAttr)) {
                        JTextField field;
                        field = ComponentFactory.newTextField();
                        if (model != null) field.setDocument((Document)model);
                        int size = HTML.getIntegerAttributeValue(atts, HTML.Attribute.SIZE, -1);
                        field.setColumns(size > 0 ? size : 20);
                        JButton browse;
                        makeTransparent(browse = ComponentFactory.newButton(
                            UIManager.getString("FormView.browseFileButtonText")));
                        // The file input is a horizontal row of text field, a 5 pixel gap and the
                        // browse button; FileInputView removes the gap and button width from
                        // dragged widths.
                        Box box;
                        (box = Box.createHorizontalBox()).add(field);
                        box.add(Box.createHorizontalStrut(5));
                        box.add(browse);
                        newComponent = box;
                        fileField = field;
                        wrapper = ContentEditableChecker.isEditableAt((EditorDocument)getDocument(),
                            getStartOffset()) ? new FileInputView(this, box, field) : null;
                    } else if ("hidden".equals(typeAttr)) {
                        // A hidden input is shown as a borderless, grey italic field holding a
                        // resource label padded with two spaces on each side; BorderPainter draws
                        // the dashed border that getAttributes adds.
                        JTextField field = ComponentFactory.newNamedTextField("",
                            ("  " + ResourceStrings.getString(1264) +
                            "  "));
                        Font f = field.getFont();
                        f = f.deriveFont(Font.ITALIC);
                        field.setForeground(Color.GRAY);
                        field.setFont(f);
                        field.setBorder(BorderFactory.createEmptyBorder());
                        hiddenView = new BorderPainter(getElement(), this);
                        hiddenView.loadBorderAttributes();
                        newComponent = field;
                    } else {
                        JTextField field;
                        // Any other type value, including text, becomes a text field of size
                        // columns, 20 when size is not positive.
                        int size = HTML.getIntegerAttributeValue(atts, HTML.Attribute.SIZE, -1);
                        if (size > 0) (field = ComponentFactory.newTextField()).setColumns(size);
                        else (field = ComponentFactory.newTextField()).setColumns(20);
                        newComponent = field;
                        if (model != null) field.setDocument((Document) model);
                        String value = (String) atts.getAttribute(HTML.Attribute.VALUE);
                        if (value != null) field.setText(value);
                        wrapper = createTextWrapper((JTextField)newComponent);
                    }
                }
            } else if (tag == HTML.Tag.SELECT) {
                // An OptionSelectionModel becomes a scrolling list showing size rows, 4 by
                // default; any other model is used as a combo box model.
                if (model instanceof OptionSelectionModel) {
                    JList list;
                    list = ComponentFactory.newList((ListModel) model);
                    int size = HTML.getIntegerAttributeValue(atts, HTML.Attribute.SIZE, 4);
                    list.setVisibleRowCount(size);
                    list.setSelectionModel((ListSelectionModel) model);
                    newComponent = new JScrollPane(list);
                    this.list = list;
                } else {
                    JComponent jcb = ComponentFactory.newComboBox((ComboBoxModel) model);
                    makeTransparent(jcb);
                    newComponent = jcb;
                }
                // Both select forms share SelectListView, which offers only vertical resizing
                // through size.
                wrapper = ContentEditableChecker.isEditableAt((EditorDocument)getDocument(),
                    getStartOffset()) ? new SelectListView(this, newComponent) : null;
            } else if (tag == HTML.Tag.TEXTAREA) {
                textArea = ComponentFactory.newTextArea((Document) model);
                textArea.setLineWrap(true);
                textArea.setWrapStyleWord(true);
                int rows;
                // Rows default to 1 and columns to 20 when the attributes are missing.
                rows = HTML.getIntegerAttributeValue(atts, HTML.Attribute.ROWS, 1);
                textArea.setRows(rows);
                int cols;
                cols = HTML.getIntegerAttributeValue(atts, HTML.Attribute.COLS, 20);
                textArea.setColumns(cols);
                // Line wrapping makes horizontal scrolling unnecessary.
                newComponent = new JScrollPane(textArea, JScrollPane.VERTICAL_SCROLLBAR_ALWAYS, JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
                final JTextArea taC = textArea;
                final JScrollPane scrollPaneC = (JScrollPane)newComponent;
                wrapper = ContentEditableChecker.isEditableAt((EditorDocument)getDocument(), getStartOffset()) ?
                    new TextAreaView(this, taC, scrollPaneC) : null;
            }
            // The new component is bottom aligned; tags other than input, select and textarea
            // leave component null.
            if (newComponent != null) {
                newComponent.setAlignmentY(JComponent.BOTTOM_ALIGNMENT);
                component = newComponent;
            }
        }
        cachedHeight = -1; cachedWidth = -1; // force recompute
        final AttributeSet atts = getElement().getAttributes();
        HTML.Tag tag;
        // This select block runs on every call, after any build, to follow edits to size and
        // multiple.
        if ((tag = (HTML.Tag) atts.getAttribute(StyleConstants.NameAttribute)) == HTML.Tag.SELECT) {
            Object model = atts.getAttribute(StyleConstants.ModelAttribute);
            int size = HTML.getIntegerAttributeValue(atts, HTML.Attribute.SIZE, -1);
            boolean multiple = atts.getAttribute(HTML.Attribute.MULTIPLE) != null;
            // Example: a combo box whose size becomes 5 is replaced by a list showing 5 rows, and
            // adding multiple with no size gives 4 rows; a missing size reads as -1, so a select
            // with neither attribute keeps its current form.
            if ((size > 1 || multiple) && component instanceof JComboBox) {
                // combo box needs to become JList
                if (!(model instanceof OptionSelectionModel))
                    model = toListModel(model);
                list = ComponentFactory.newList((ListModel) model);
                list.setSelectionModel((ListSelectionModel) model);
                list.setVisibleRowCount(size > 0 ? size : 4);
                component = new JScrollPane(list);
            } else if (size == 1 && !multiple && component instanceof JScrollPane) {
                // list version needs to become combo
                if (!(model instanceof ComboBoxModel))
                    model = toComboBoxModel(model);
                component = ComponentFactory.newComboBox((ComboBoxModel) model);
                makeTransparent(component);
                list = null;
            }
            // In either form the component is pointed at the element's current model when that
            // model object has changed and is of a type the component accepts.
            if (component instanceof JComboBox) {
                if (((JComboBox) component).getModel() != model &&
                    model instanceof ComboBoxModel) {
                    ((JComboBox) component).setModel((ComboBoxModel) model);
                }
            } else if (list != null) {
                list.setVisibleRowCount(size > 0 ? size : 4);
                list.revalidate();
                if (list.getModel() != model && model instanceof ListModel &&
                    model instanceof ListSelectionModel) {
                    list.setModel((ListModel) model);
                    list.setSelectionModel((ListSelectionModel) model);
                }
            }
        }
        // TextArea changes
        if (component instanceof JScrollPane && textArea != null) {
            // A list-form select is also a JScrollPane, so a non-null textArea is what limits this
            // to text areas; the defaults match the build, 1 row and 20 columns.
            int rows;
            rows = HTML.getIntegerAttributeValue(atts, HTML.Attribute.ROWS, 1);
            textArea.setRows(rows);
            int cols;
            cols = HTML.getIntegerAttributeValue(atts, HTML.Attribute.COLS, 20);
            textArea.setColumns(cols);
        }
        // Input Text/Password changes
        if (tag == HTML.Tag.INPUT &&
            ("text".equalsIgnoreCase(atts.getAttribute(HTML.Attribute.TYPE).toString()) ||
            "password".equalsIgnoreCase(atts.getAttribute(HTML.Attribute.TYPE).toString()))) {
            // Text and password fields take size columns again, 20 when not positive, and only a
            // present value replaces the shown text, so a password field without value keeps its
            // placeholder.
            int fontSize = HTML.getIntegerAttributeValue(atts, HTML.Attribute.SIZE, -1);
            ((JTextField)component).setColumns(fontSize > 0 ? fontSize : 20);
            String text;
            if ((text = (String) atts.getAttribute(HTML.Attribute.VALUE)) != null)
                ((JTextComponent) component).setText(text);
        }
        // Input radio/checkbox changes
        if (tag == HTML.Tag.INPUT &&
            ("checkbox".equalsIgnoreCase(atts.getAttribute(HTML.Attribute.TYPE).toString())  ||
                "radio".equalsIgnoreCase(atts.getAttribute(HTML.Attribute.TYPE).toString()))) {
            // Checked is again judged by presence; the background is the CSS background color
            // resolved from the parent of this view's style attributes.
            if (atts.isDefined(HTML.Attribute.CHECKED)) ((AbstractButton) component).setSelected(true);
            else ((AbstractButton) component).setSelected(false);
            Color bgColor = StyleUtil.getResolvedColor(((HTMLDocument)getDocument()).
                getStyleSheet().getViewAttributes(this).getResolveParent(),
                CSS.Attribute.BACKGROUND_COLOR);
            component.setBackground(bgColor);
        } else if (tag == HTML.Tag.INPUT && component instanceof AbstractButton) {
            // Other input buttons are relabelled from value, falling back to the localized submit
            // or reset text.
            String label;
            label = (String) atts.getAttribute(HTML.Attribute.VALUE);
            String typeAttr = String.valueOf(atts.getAttribute(HTML.Attribute.TYPE));
            if (label == null)
                if ("submit".equals(typeAttr)) {
                    label = UIManager.getString("FormView.submitButtonText");
                } else if ("reset".equals(typeAttr)) {
                    label = UIManager.getString("FormView.resetButtonText");
                }
            ((AbstractButton)component).setText(label);
        }
        if (component instanceof Box) { // file input
            // Only file inputs build a Box, so this reaches the text field inside it.
            int size = HTML.getIntegerAttributeValue(atts, HTML.Attribute.SIZE, -1);
            fileField.setColumns(size > 0 ? size : 20);
        }
        // A hidden input rereads its border from the attributes, which getAttributes extends with
        // the dashed border.
        if (hiddenView != null) hiddenView.loadBorderAttributes();
    }

    /**
     * Builds Swing's OptionComboBoxModel by class name and copies each Option from a list model
     * into it; when several options are selected the last one becomes the selected item. A failure
     * is logged and null is returned, or the model built so far if construction succeeded.
     */
    private static DefaultComboBoxModel toComboBoxModel(final Object model) {
        DefaultComboBoxModel comboModel = null;
        try {
            comboModel = (DefaultComboBoxModel)ClassLoaders.getConstructor(
                "javax.swing.text.html.OptionComboBoxModel").newInstance();
            if (model instanceof AbstractListModel) {
                AbstractListModel src = (AbstractListModel) model;
                for (int i = 0; i < src.getSize(); i++) {
                    Option option = (Option) src.getElementAt(i);
                    comboModel.addElement(option);
                    if (option.isSelected()) comboModel.setSelectedItem(option);
                }
            }
        } catch (Exception e) {
            log.error("Unable to create ComboBoxModel for option element", e);
        }
        return comboModel;
    }

    /**
     * Copies the elements of a combo box model into a new OptionSelectionModel, which also serves
     * as the list's selection model; only the elements are copied, and any other input yields an
     * empty model.
     */
    private static DefaultListModel toListModel(final Object v) {
        OptionSelectionModel optionModel;
        optionModel = new OptionSelectionModel();
        if (v instanceof ComboBoxModel) {
            ComboBoxModel cModel = (ComboBoxModel) v;
            for (int i = 0; i < cModel.getSize(); i++)
                optionModel.addElement(cModel.getElementAt(i));
        }
        return optionModel;
    }

    /**
     * On the Mac every control is made non-opaque; on other platforms buttons keep their
     * look-and-feel opacity and only other components are made non-opaque.
     */
    private static void makeTransparent(final JComponent component) {
        if (!EditorUtils.isMac(RuntimePlatform.platform) && component instanceof JButton) return;
        component.setOpaque(false);
    }

    /**
     * Hidden inputs get the inherited attributes with a 1 pixel dashed gray CSS border added; all
     * other controls return the inherited attributes as they are.
     */
    @Override
    public AttributeSet getAttributes() {
        final AttributeSet atts = getElement().getAttributes();
        HTML.Tag tag = (HTML.Tag) atts.getAttribute(StyleConstants.NameAttribute);
        if (tag == HTML.Tag.INPUT && "hidden".equalsIgnoreCase(
            atts.getAttribute(HTML.Attribute.TYPE).toString())) {
            MutableAttributeSet attributeSet = AttributeCopier.create(super.getAttributes());
            attributeSet.addAttribute(CSS.Attribute.BORDER, "1 dashed gray");
            return attributeSet;
        }
        return super.getAttributes();
    }

    /**
     * Each document event refreshes the component and clears the cached spans before the
     * superclass handles the change, so spans asked for during that handling come from the updated
     * component.
     */
    @Override
    public void changedUpdate(final DocumentEvent e,
                              final Shape a,
                              final ViewFactory f) {
        updateComponent();
        super.changedUpdate(e, a, f);
    }

    /**
     * Same refresh-first order as changedUpdate.
     */
    @Override
    public void insertUpdate(final DocumentEvent e,
                             final Shape a,
                             final ViewFactory f) {
        updateComponent();
        super.insertUpdate(e, a, f);
    }

    /**
     * Same refresh-first order as changedUpdate.
     */
    @Override
    public void removeUpdate(final DocumentEvent e,
                             final Shape a,
                             final ViewFactory f) {
        updateComponent();
        super.removeUpdate(e, a, f);
    }
}
