/*
 * Static factory for the editor's Swing widgets, mostly Styled subclasses, that also wires in
 * shared behaviour: component names, bound labels, clipboard shortcuts and context menus on text
 * fields, and check-mark suppression on combo renderers. Most overloads funnel into a few core
 * builders, the four-argument newTextField and the private newComboBox among them, so a change
 * there reaches every variant. Layout helpers size and order dialog buttons and fix combo box
 * widths, and switch order or padding when EditorUtils.isMac is true. Dialog helpers center
 * windows, set icons by reflection, bind Escape to a caller's listener and take text direction
 * from the global locale.
 */
package app.editor;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.ELJBean;
import com.lorvoria.editlive.java2.editor.RuntimePlatform;

import java.awt.Color;
import java.awt.Component;
import java.awt.ComponentOrientation;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.GraphicsConfiguration;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.LayoutManager;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ActionListener;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Vector;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.ComboBoxModel;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;
import javax.swing.ListModel;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentListener;
import javax.swing.plaf.basic.BasicToggleButtonUI;
import javax.swing.table.TableModel;
import javax.swing.text.Document;

public final class ComponentFactory
{
  /**
   * Used only by setDialogIcons, for its debug trace and for the error logged when icon setup
   * fails.
   */
  private static final Log log = LogFactory.getLog(ComponentFactory.class);

  /**
   * Shared instance, but each get call returns a new separator, so one component is never
   * added to two parents.
   */
  public static final Thunk<JComponent> separatorFactory = new Thunk() {
    // The raw Thunk overrides get with an Object return, so callers that hold it as
    // Thunk<JComponent> receive JSeparator instances.
    @Override
    public final Object get() {
      return new JSeparator();
    }
  };

  /**
   * Floor size for the two-button equalizeSizes overloads: each button ends up at least 69 wide
   * and 26 high, or larger if its preferred size is larger.
   */
  public static final IntSize buttonSize = IntSize.of(69, 26);

  public static final Color navyColor       = new Color(10  , 36 , 106);
  public static final Color borderColor     = new Color(182 , 189, 210);
  public static final Color panelColor      = new Color(219,  216, 209);
  public static final Color lightGrayColor  = new Color(212, 213, 216);
  public static final Color whiteColor      = Color.white;
  public static final Color grayColor       = new Color(128, 128, 128);

  private ComponentFactory() {
    // Cannot be instantiated.
  }

  /**
   * Text areas are built as StyledTextArea and pass through prepare then finish, in the same order
   * as text fields.
   */
  private static JTextArea newTextArea(Document document, int rows, int columns) {
    final StyledTextArea textArea = new StyledTextArea(document, rows, columns);
    ComponentSetup.addClipboardShortcuts(textArea);
    ComponentSetup.addContextMenu(textArea);
    return textArea;
  }

  public static JTextField newTextField(JLabel label) {
    // Gives the field an empty name rather than leaving it null.
    return newNamedTextField("", label);
  }

  public static JTextField newNamedTextField(String name, JLabel label) {
    return withName(newTextField(null, null, 0, label), name);
  }

  public static JTextField newNamedTextField(String name, String text) {
    return withName(newTextField(null, text, 0, null), name);
  }

  public static JTextField newNamedTextField(String name, String text, JLabel label) {
    return withName(newTextField(null, text, 0, label), name);
  }

  public static JTextField newTextField() {
    return newTextField(null, null, 0, null);
  }

  public static JTextField newTextField(int columns) {
    return newTextField(null, null, columns, null);
  }

  public static JTextField newTextField(Document document, String text) {
    return newTextField(document, text, 0, null);
  }

  public static JTextArea newTextArea() {
    return newTextArea(null, 0, 0);
  }

  public static JTextArea newNamedTextArea(String name) {
    return withName(newTextArea(null, 0, 0), name);
  }

  public static JTextArea newTextArea(Document document) {
    return newTextArea(document, 0, 0);
  }

  public static JTextArea newTextArea(int rows, int columns) {
    return newTextArea(null, rows, columns);
  }

  public static JTextField newTextField(DocumentListener documentListener, FocusListener focusListener) {
    final JTextField field = newTextField(null, null, 0, null);
    // The listener goes on the field's current document, so a later setDocument leaves it attached
    // to the old one.
    field.getDocument().addDocumentListener(documentListener);
    field.addFocusListener(focusListener);
    return field;
  }

  /**
   * Every text-field overload reaches this builder, directly or through withName. A null label
   * skips binding, while clipboard shortcuts and the context menu are always added.
   */
  public static JTextField newTextField(Document document, String text, int columns, JLabel label) {
    final StyledTextField field = new StyledTextField(document, text, columns);

    if (label != null) {
      ComponentLabeler.bindLabel(field, label);
    }

    ComponentSetup.addClipboardShortcuts(field);
    ComponentSetup.addContextMenu(field);

    return field;
  }

  public static JPanel createButtonPanel(JButton buttonOk, JButton buttonCancel, PlatformInfo platform) {
    final JPanel buttonPanel = new JPanel();
    // Orientation is set on the still-empty panel, so FlowLayout.TRAILING packs the buttons to the
    // right for left-to-right locales and to the left for right-to-left ones.
    final ComponentOrientation componentOrientation = ComponentOrientation.getOrientation(ELJBean.getGlobalLocale());
    buttonPanel.applyComponentOrientation(componentOrientation);
    // Both FlowLayout gaps are zero because the spacing between the buttons comes from the strut
    // added in layoutButtons.
    buttonPanel.setLayout(new FlowLayout(FlowLayout.TRAILING, 0, 0));
    // Sizes are equalized before the buttons are added, so both get the same size, at least
    // buttonSize.
    equalizeSizes(buttonOk, buttonCancel);
    layoutButtons(buttonOk, buttonCancel, buttonPanel, platform);
    setPanelPadding(buttonPanel);
    return buttonPanel;
  }

  public static void layoutButtons(JButton buttonOk, JButton buttonCancel, JPanel buttonPanel, PlatformInfo platform) {
    layoutButtons(buttonOk, buttonCancel, buttonPanel, 12, platform);
  }

  /**
   * When isMac is true the order is Cancel, strut, OK, which puts OK at the outer trailing edge;
   * otherwise OK comes first. The strut is gap pixels wide, and createButtonPanel's path passes
   * 12.
   */
  public static void layoutButtons(JButton buttonOk, JButton buttonCancel, JComponent buttonPanel, int gap, PlatformInfo platform) {
    final Component buttonGap = Box.createHorizontalStrut(gap);
    if(EditorUtils.isMac(platform)) {
      ComponentSetup.addAll(buttonPanel, buttonCancel, buttonGap, buttonOk);
    } else {
      ComponentSetup.addAll(buttonPanel, buttonOk, buttonGap, buttonCancel);    
    }
  }

  public static void setPanelPadding(JPanel buttonPanel) {
    buttonPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
  }

  /**
   * The generic return keeps the caller's subtype, so named builders can chain through it without
   * casts.
   */
  public static <C extends JComponent> C withName(C component, String name) {
    component.setName(name);
    return component;
  }

  public static JTextField newNarrowTextField(String name) {
    // Five columns and no bound label.
    return newNamedTextField(5, name, null);
  }

  public static JTextField newNamedTextField(int columns, String name, JLabel label) {
    return withName(newTextField(null, null, columns, label), name);
  }

  public static TriStateCheckBox newNamedTriStateCheckBox(String name, String label) {
    final TriStateCheckBox field = new TriStateCheckBox(label);
    // The same label string is the visible text and the accessible label.
    ComponentLabeler.setAccessibleLabel(field, label);
    field.setName(name);
    return field;
  }

  public static JComboBox newLabeledComboBox(String name, JLabel label) {
    final JComboBox comboBox = withName(newComboBox(false), name);
    ComponentLabeler.bindLabel(comboBox, label);
    return comboBox;
  }

  public static JComboBox newNamedComboBox(String name) {
    return withName(newComboBox(false), name);
  }

  public static JComboBox newComboBox(ComboBoxModel model) {
    final JComboBox jComboBox = newComboBox(false);
    // setModel swaps only the data, so the renderer prepared in newComboBox is kept.
    jComboBox.setModel(model);
    return jComboBox;
  }

  /**
   * Every combo box built here comes through this method. Check marks are suppressed on the
   * renderer present at this point, so a renderer set later does not get that treatment.
   */
  private static JComboBox newComboBox(boolean editable) {
    final JComboBox comboBox = new StyledComboBox();
    comboBox.setEditable(editable);
    SwingReflection.ComboBoxRenderers.suppressCheckMarks(comboBox.getRenderer());
    return comboBox;
  }

  public static JComboBox newComboBox() {
    return newComboBox(false);
  }

  /**
   * Unlike the others this combo box is editable. The platform is read from the global RuntimePlatform,
   * not passed in, and the boxed UI is only installed when the flag is set.
   */
  public static JComboBox newBoxedComboBox() {
    PlatformInfo themeName = RuntimePlatform.platform;
    final JComboBox comboBox = newComboBox(true);
    // The boxed UI is installed only when isMac is true for the global runtime platform; otherwise
    // the combo box keeps its default UI.
    if(EditorUtils.isMac(themeName)) {
      comboBox.setUI(StyledComboBoxUI.create(UiStyle.Boxed));
    }
    return comboBox;
  }

  public static JRadioButton newRadioButton(String text) {
    final JRadioButton radioButton = new StyledRadioButton();
    radioButton.setText(text);
    return radioButton;
  }

  public static JRadioButton newRadioButton() {
    return new StyledRadioButton();
  }

  public static JSeparator newSeparator(String name) {
    return withName(new JSeparator(), name);
  }

  public static JButton newButton() {
    return new StyledButton();
  }

  public static JButton newButton(Icon icon) {
    final JButton button = new StyledButton();
    button.setIcon(icon);
    return button;
  }

  public static JButton newButton(String text) {
    final JButton button = new StyledButton();
    button.setText(text);
    return button;
  }

  public static JButton newButton(Action aAction) {
    final JButton button = new StyledButton();
    button.setAction(aAction);
    return button;
  }

  public static JButton newNamedButton(String name) {
    return withName(new StyledButton(), name);
  }

  public static JButton newButton(String actionCommand, String text, ActionListener actionListener) {
    final JButton button = new StyledButton();
    // The actionCommand argument is stored as the component name through setName. A null
    // actionListener skips registration.
    button.setName(actionCommand);
    button.setText(text);

    if (actionListener != null) {
      button.addActionListener(actionListener);
    }

    return button;
  }

  public static JScrollPane newNamedScrollPane(String name) {
    return withName(new JScrollPane(), name);
  }

  public static JLabel newLabel(String text) {
    final JLabel label = new StyledLabel();
    label.setText(text);
    return label;
  }

  public static JLabel newLabel() {
    return new StyledLabel();
  }

  public static JLabel newLabel(Icon icon) {
    final StyledLabel label = new StyledLabel();
    label.setIcon(icon);
    return label;
  }

  public static JLabel newLabel(String text, int horizontalAlignment) {
    final JLabel label = newLabel(text);
    // The value must be a SwingConstants alignment such as LEFT or CENTER, or JLabel throws
    // IllegalArgumentException.
    label.setHorizontalAlignment(horizontalAlignment);
    return label;
  }

  public static JLabel newLabel(String text, Icon icon, int horizontalAlignment) {
    final JLabel label = newLabel(text, horizontalAlignment);
    label.setIcon(icon);
    return label;
  }

  public static JTable newTable() {
    return new StyledTable();
  }

  public static JTable newTable(TableModel model) {
    final JTable table = new StyledTable();
    table.setModel(model);
    return table;
  }

  public static JTable newNamedTable(String name, TableModel model) {
    return withName(newTable(model), name);
  }

  public static JPanel newNamedPanel(String name, LayoutManager layout) {
    return withName(new JPanel(layout), name);
  }

  public static void applyOrientation(Component component) {
    // Orientation is recomputed from the global locale on each call, so a locale change affects
    // later calls.
    component.applyComponentOrientation(ComponentOrientation.getOrientation(ELJBean.getGlobalLocale()));
  }

  public static ComponentOrientation currentOrientation() {
    return ComponentOrientation.getOrientation(ELJBean.getGlobalLocale());
  }

  public static void centerDialog(JDialog dialog) {
    // parent refers to the dialog itself, which is both measured and moved.
    Window parent = dialog;

    // A dialog with no parent container is centered on its screen; otherwise setLocationRelativeTo
    // centers it over the parent.
    if (dialog.getParent() == null) {
      final GraphicsConfiguration graphicsConfiguration = parent.getGraphicsConfiguration();
      final Dimension screenDimension;
      final Rectangle screenBounds;

      // With no graphics configuration, the toolkit's screen size is used with origin 0,0.
      // Otherwise the configuration's bounds supply the screen's own origin, which matters when
      // there are several monitors.
      if (graphicsConfiguration == null) {
        screenDimension = Toolkit.getDefaultToolkit().getScreenSize();
        screenBounds = new Rectangle(0, 0, screenDimension.width, screenDimension.height);
      } else {
        screenBounds = graphicsConfiguration.getBounds();
        screenDimension = new Dimension(screenBounds.width, screenBounds.height);
      }

      final Dimension componentDimension = parent.getSize();

      // Only the Dimension from getSize is clamped, so the dialog's real size is unchanged.
      // Clamping keeps dx and dy non-negative, which pins an oversized dialog to the screen's
      // top-left corner.
      if (componentDimension.height > screenDimension.height) {
        componentDimension.height = screenDimension.height;
      }

      if (componentDimension.width > screenDimension.width) {
        componentDimension.width = screenDimension.width;
      }

      // Example: a 1920x1080 screen at 0,0 and a 400x300 dialog give dx 760 and dy 390, so the
      // dialog lands at 760,390. A screen whose origin is x 1920 moves that to 2680,390.
      final int dx = (screenDimension.width - componentDimension.width) / 2;
      final int dy = (screenDimension.height - componentDimension.height) / 2;

      parent.setLocation(screenBounds.x + dx, screenBounds.y + dy);
    } else {
      parent.setLocationRelativeTo(parent.getParent());
    }

    // Orientation is applied last, to the dialog and its current children.
    applyOrientation(dialog);
  }

  public static void sizeComboBoxNarrow(JComboBox comboBox, PlatformInfo platform) {
    sizeComboBox(comboBox, 25, platform);
  }

  public static void sizeComboBoxWide(JComboBox comboBox, PlatformInfo platform) {
    sizeComboBox(comboBox, 48, platform);
  }

  private static void sizeComboBox(JComboBox comboBox, int maxLength, PlatformInfo platform) {
    // With an empty combo box, maxText stays empty, so the width is just the 30-pixel allowance.
    String maxText = "";
    int maxCount = 0;

    // Picks the longest item by toString length. Ties keep the first item, because the test is
    // strictly greater.
    for (int i = 0; i < comboBox.getItemCount(); i++) {
      if (comboBox.getItemAt(i).toString().length() > maxCount) {
        maxText = comboBox.getItemAt(i).toString();
        maxCount = maxText.length();
      }
    }

    // Text is capped at maxLength characters before it is measured: 25 for the narrow variant, 48
    // for the wide one.
    if (maxCount > maxLength) {
      maxText = maxText.substring(0, maxLength);
    }

    final Font font = comboBox.getFont();
    final FontMetrics fontMetrics = comboBox.getToolkit().getFontMetrics(font);
    // Adds a fixed 30 pixels beyond the measured text, plus another 15 when isMac is true.
    final int stringWidth = SwingUtilities.computeStringWidth(fontMetrics, maxText) + 30;
    int offset = 0;
    if(EditorUtils.isMac(platform)) {
      offset = 15;
    }

    // Width is fixed as the minimum, preferred and maximum size, so layouts cannot stretch or
    // shrink it, and the current preferred height is kept. Example: text measuring 120 pixels
    // gives a width of 150, or 165 when isMac is true.
    final Dimension dimension = new Dimension(stringWidth + offset, comboBox.getPreferredSize().height);
    comboBox.setPreferredSize(dimension);
    comboBox.setMaximumSize(dimension);
    comboBox.setMinimumSize(dimension);
  }

  public static void equalizeSizes(JComponent[] components, IntSize size, boolean equalizeHeight) {
    // size acts as a floor, which the loop below raises to the largest preferred width and height
    // among the components.
    Dimension dimension = size.toDimension();

    for (JComponent component : components) {
      dimension = maxDimension(dimension, component.getPreferredSize());
    }

    // Example: a 69x26 floor with preferred sizes 50x24 and 80x22 gives 80x26 to both. With
    // equalizeHeight false they get 80x24 and 80x22.
    for (JComponent component : components) {
      // temporary holds the shared dimension so it can be restored after a per-component height
      // swap, and the next component starts from the common size again.
      final Dimension temporary = dimension;

      if (!equalizeHeight) {
        dimension = new Dimension((int) dimension.getWidth(), (int) component.getPreferredSize().getHeight());
      }

      component.setMinimumSize(dimension);
      component.setMaximumSize(dimension);
      component.setPreferredSize(dimension);

      dimension = temporary;
    }
  }

  public static void equalizeSizes(JComponent[] components, IntSize size) {
    equalizeSizes(components, size, true);
  }

  public static void equalizeSizes(JComponent component1, JComponent component2, IntSize size, boolean equalizeHeight) {
    JComponent[] components = { component1, component2 };

    // A null component2 shrinks the array to one element, so a single component is still raised to
    // at least size.
    if (component2 == null) {
      components = new JComponent[1];
      components[0] = component1;
    }

    equalizeSizes(components, size, equalizeHeight);
  }

  public static void equalizeSizes(JComponent component1, JComponent component2, IntSize size) {
    equalizeSizes(component1, component2, size, true);
  }

  public static Dimension maxDimension(Dimension dimension1, Dimension dimension2) {
    // Takes the larger width and the larger height separately; for example, 69x26 and 80x22 give
    // 80x26. The double values are truncated back to int.
    return new Dimension((int) Math.max(dimension1.getWidth(), dimension2.getWidth()),
                         (int) Math.max(dimension1.getHeight(), dimension2.getHeight()));
  }

  public static void equalizeSizes(AbstractButton button1, AbstractButton button2) {
    // Both buttons get one common size, at least buttonSize, with equal heights.
    equalizeSizes(button1, button2, buttonSize, true);
  }

  public static void equalizeSizes(AbstractButton button) {
    // The null second button leaves a one-element array in the four-argument overload, so this
    // button alone is raised to at least buttonSize.
    equalizeSizes(button, (AbstractButton) null);
  }

  public static void setupDialog(final JDialog dialog, ActionListener actionListener) {
    // The small logo is passed in here; setDialogIcons adds the large one after it.
    final Image smallJLogo = IconLibrary.getSmallLogoIcon().getImage();
    setDialogIcons(dialog, smallJLogo);

    JComponent rootPane = dialog.getRootPane();
    rootPane.putClientProperty("Lorvoria dialog marker", "Lorvoria dialog value");
    // Escape pressed anywhere in the focused dialog invokes actionListener, whichever component
    // holds focus.
    rootPane.registerKeyboardAction(actionListener, KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), JComponent.WHEN_IN_FOCUSED_WINDOW);
  }

  public static void setDialogIcons(Window window, Image smallJLogo) {
    try {
      if(log.isDebugEnabled()) {
        String className = window.getClass().getName();
        log.debug("Java 1.6 Detected, loading higher resolution dialog icon for " + className.substring(className.lastIndexOf('.') + 1));
      }
      // Window.setIconImages is looked up and invoked by reflection. If either step throws, the
      // catch below logs the error and the window keeps its existing icon.
      Method setIconImages = Window.class.getMethod("setIconImages", new Class[] {List.class});
      List<Image> logos = new ArrayList<Image>();
      // The small image goes first and the large second, and the platform chooses the size that
      // fits each place the icon appears.
      logos.add(smallJLogo);
      logos.add(IconLibrary.getLargeLogoIcon().getImage());
      setIconImages.invoke(window, new Object[] {logos});
      log.debug("Done.");
    } catch (Exception e) {
      // The exception is swallowed, so dialog setup continues without the icons.
      log.error("Error Loading EditLive! Icon", e);
    }
  }

  public static JPanel newGridBagPanel() {
    return new JPanel(new GridBagLayout());
  }

  public static JDialog newDialog(Component parent) {
    return new JDialog(JOptionPane.getFrameForComponent(parent));
  }

  public static JComponent newHorizontalSpacer(int width) {
    final Dimension size = new Dimension(width, 0);
    // Equal minimum, preferred and maximum sizes make a rigid gap exactly width pixels wide and
    // zero high.
    return new Box.Filler(size, size, size);
  }

  public static Thunk<JComponent> newToolBarSeparatorFactory() {
    // Each call returns a new factory, and each get builds a fresh 1x16 toolbar separator, so no
    // separator is shared between parents.
    return new Thunk() {
      private int width = 1;

      @Override
      public final Object get() {
        return new JToolBar.Separator(new Dimension(width, 16));
      }
    };
  }

  public static JToggleButton newToggleButton() {
    return new ToolTipToggleButton();
  }
  
  public static JToggleButton newToggleButton(ActionBuilder actionBuilder, BasicToggleButtonUI ui) {
    final JToggleButton toggleButton = new ToolTipToggleButton();
    final Action action = actionBuilder.build();
    toggleButton.setAction(action);
    // The supplied UI replaces the look-and-feel delegate after the built Action is installed.
    toggleButton.setUI(ui);
    return toggleButton;
  }

  public static JCheckBox newCheckBox(boolean isSelected) {
    final StyledCheckBox checkBox = new StyledCheckBox();
    checkBox.setSelected(isSelected);
    return checkBox;
  }

  public static JCheckBox newCheckBox(String text) {
    final StyledCheckBox checkBox = new StyledCheckBox();
    checkBox.setText(text);
    return checkBox;
  }

  public static JCheckBox newCheckBox(String checkboxname, boolean isSelected) {
    // checkboxname serves as the visible text, the component name and the accessible label.
    final JCheckBox checkBox = withName(newCheckBox(checkboxname), checkboxname);
    ComponentLabeler.setAccessibleLabel(checkBox, checkboxname);
    checkBox.setSelected(isSelected);
    return checkBox;
  }

  public static JCheckBox newCheckBox() {
    return new StyledCheckBox();
  }

  public static JTextField newBlankTextField(final String defaultString) {
    final JTextField textField = newTextField(null, null, 0, null);
    // The document is replaced before setText, so defaultString goes into the NumericDocument
    // rather than the field's original document.
    textField.setDocument(new NumericDocument());
    textField.setText(defaultString);
    return textField;
  }

  public static JLabel newRequiredLabel(String text) {
    // The text is placed into the HTML unescaped, so any markup characters in it are rendered as
    // HTML; a red asterisk follows it.
    return ComponentFactory.newLabel("<html> " + text + " <span style=\"color: red\">*</span></html>");
  }

  public static JList newList() {
    return new StyledList();
  }

  public static JList newList(ListModel model) {
    return new StyledList(model);
  }

  public static JList newList(Object[] listData) {
    return new StyledList(listData);
  }

  public static <T> JList newList(Collection<T> collection) {
    // JList takes a Vector rather than an arbitrary Collection, so the items are placed in a new
    // Vector in the collection's iteration order.
    return new StyledList(new Vector<T>(collection));
  }

  public static JMenuItem newMenuItem(String text) {
    final JMenuItem menuItem = new StyledMenuItem();
    menuItem.setText(text);
    return menuItem;
  }

  public static JMenuItem newMenuItem(Action action) {
    final JMenuItem menuItem = new StyledMenuItem();
    menuItem.setAction(action);
    return menuItem;
  }

  public static JCheckBoxMenuItem newCheckBoxMenuItem(String text) {
    final JCheckBoxMenuItem checkBoxMenuItem = new StyledCheckBoxMenuItem();
    checkBoxMenuItem.setText(text);
    return checkBoxMenuItem;
  }

  public static JCheckBoxMenuItem newCheckBoxMenuItem(String text, Icon icon) {
    final JCheckBoxMenuItem checkBoxMenuItem = newCheckBoxMenuItem(text);
    checkBoxMenuItem.setIcon(icon);
    return checkBoxMenuItem;
  }

  public static JLabel newLabel(ComponentOrientation componentOrientation, String text) {
    final JLabel label = newLabel(text);
    label.setComponentOrientation(componentOrientation);
    return label;
  }

  public static JTabbedPane newTabbedPane() {
    return new StyledTabbedPane();
  }

  public static JComponent newToolBar(boolean hasTextLabels) {
    TransparentToolBar toolBar;
    toolBar = new TransparentToolBar(hasTextLabels);
    // A non-floatable toolbar cannot be dragged off into a window of its own.
    toolBar.setFloatable(false);
    return toolBar;
  }

  public static JTextPane newTextPane() {
    return new ToolTipTextPane();
  }

  public static JPasswordField newPasswordField() {
    return new StyledPasswordField();
  }

  public static JPasswordField newTwelveColumnPasswordField() {
    return new StyledPasswordField((byte) 0);
  }
}
