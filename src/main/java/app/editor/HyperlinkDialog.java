/*
 * Builds the modal dialog that edits a link and hands its attributes back as a map. The
 * constructor scans the document's anchors to fill the bookmark and e-mail lists, lays the fields
 * out in a grid, and wraps them in a card panel that also holds one card per host component. The
 * caller fills the dialog through the setters (setAttributes, setHref, setTarget and so on), then
 * shows it. On OK, onOk writes the field values into the shared attributes map, passes that map
 * through each host component in turn, sets the result and closes. The small static listener
 * classes only forward events to the package-private handlers.
 */
package app.editor;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.common.EditorController;
import com.lorvoria.editlive.custom.HyperlinkDialogComponent;
import com.lorvoria.editlive.java2.editor.DocumentModifier;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.text.AttributeSet;
import javax.swing.text.Element;
import javax.swing.text.ElementIterator;
import javax.swing.text.html.HTML;

/**
 * The dialog that makes or edits a hyperlink: its text, its address (typed, browsed to, a
 * bookmark of this document or an e-mail address), screen tip, target and style class, and the
 * tabs of the components the host added. Once closed, getResult is JOptionPane.OK_OPTION when OK
 * was pressed and getAttributes gives the anchor's attributes.
 */
public final class HyperlinkDialog extends JDialog
{

  /**
   * Package-visible so the nested static classes, ClipboardUrl among them, can log through it.
   */
  static final Log log = LogFactory.getLog(HyperlinkDialog.class);

  /**
   * The empty first entry means no target: updateTarget keeps it as "", and putOrRemove then drops
   * the target attribute.
   */
  private static final String[] TARGETS = {"", "_blank", "_self", "_parent", "_top"};

  /**
   * Package-private so the bookmark list and the e-mail entry can write a "#name" or "mailto:"
   * address into it; onOk reads it as href.
   */
  final JTextField urlField = ComponentFactory.newTextField(30);

  private final JTextField displayTextField = ComponentFactory.newTextField(30);

  private final JTextField screenTipField = ComponentFactory.newTextField(30);

  private final JTextField styleClassField = ComponentFactory.newTextField(30);

  private final JComboBox targetCombo = ComponentFactory.newBoxedComboBox();

  /**
   * Built in the constructor from the names collectLinks found; like the e-mail lists, it is
   * filled once and not refreshed while the dialog is open.
   */
  private final ListEntry bookmarks;

  private final EntryField email;

  /**
   * Holds only the components whose construction succeeded; activate, onOk and close walk it in
   * insertion order.
   */
  private final List<HyperlinkDialogComponent> components = new ArrayList<HyperlinkDialogComponent>();

  /** Attributes of the link as given, kept so those the dialog has no field for go back unchanged. */
  private final Map<String, Object> attributes = new LinkedHashMap<String, Object>();

  /**
   * Mirrors the combo's selection through updateTarget; onOk reads this field, not the combo.
   */
  private String target = "";

  /**
   * Only onOk sets OK_OPTION, so any other way of closing leaves the result as cancel.
   */
  private int result = JOptionPane.CANCEL_OPTION;

  public HyperlinkDialog(final Frame owner, final DocumentModifier documentModifier, final EditLivePane editorPane,
                         final EditorController editorController, final List<ImageDialogSpec> customDialogs)
  {
    // The true flag makes the dialog modal, so showing it blocks the caller until close disposes
    // it.
    super(owner, ResourceStrings.getString(76), true);

    for (String name : TARGETS)
    {
      targetCombo.addItem(name);
    }
    // Added after the items, so selecting the first item while filling the combo does not run
    // updateTarget.
    targetCombo.addActionListener(new TargetListener(this));

    // Insertion-ordered sets keep the document's order and drop repeats, so a bookmark name used
    // by several anchors is listed once.
    final Set<String> anchorNames = new LinkedHashSet<String>();
    final Set<String> addresses = new LinkedHashSet<String>();
    collectLinks(editorPane, anchorNames, addresses);
    bookmarks = new ListEntry(this, new JList(anchorNames.toArray()));
    email = new EntryField(this, ComponentFactory.newTextField(30), new JList(addresses.toArray()));

    final JButton browseButton = ComponentFactory.newButton(ResourceStrings.getString(28));
    browseButton.addActionListener(new BrowseListener(this));
    final JButton pasteButton = ComponentFactory.newButton(ResourceStrings.getString(206));
    pasteButton.addActionListener(new PasteListener(this));

    final JPanel fields = new JPanel(new GridBagLayout());
    final GridBagConstraints c = new GridBagConstraints();
    c.insets = new Insets(3, 3, 3, 3);
    c.anchor = GridBagConstraints.LINE_START;
    c.fill = GridBagConstraints.HORIZONTAL;
    // Row 0 puts the browse and paste buttons in columns 2 and 3 next to the address field; the
    // next addRow resets gridx and weightx, so these changes do not carry into later rows.
    addRow(fields, c, 0, ComponentFactory.newLabel(IconLibrary.getHyperlinkNormalIcon()), urlField);
    c.gridx = 2;
    c.weightx = 0;
    fields.add(browseButton, c);
    c.gridx = 3;
    fields.add(pasteButton, c);
    addRow(fields, c, 1, ComponentFactory.newLabel(""), displayTextField);
    addRow(fields, c, 2, ComponentFactory.newLabel(IconLibrary.getCurrentFileIcon()), new JScrollPane(bookmarks.list));
    addRow(fields, c, 3, ComponentFactory.newLabel(IconLibrary.getEmailAddressIcon()), email.field);
    addRow(fields, c, 4, ComponentFactory.newLabel(""), new JScrollPane(email.list));
    addRow(fields, c, 5, ComponentFactory.newLabel(""), screenTipField);
    addRow(fields, c, 6, ComponentFactory.newLabel(""), targetCombo);
    addRow(fields, c, 7, ComponentFactory.newLabel(ResourceStrings.getString(305) + ':'), styleClassField);

    final Container content = getContentPane();
    content.setLayout(new BorderLayout());
    // Without host components this is the bare field card; otherwise it is a panel with toggle
    // buttons above the cards.
    content.add(addCustomComponents(customDialogs, fields), BorderLayout.CENTER);

    final JButton okButton = ComponentFactory.newButton(ResourceStrings.getString(200));
    okButton.addActionListener(new OkListener(this));
    final JButton cancelButton = ComponentFactory.newButton(ResourceStrings.getString(29));
    cancelButton.addActionListener(new CancelListener(this));
    content.add(ComponentFactory.createButtonPanel(okButton, cancelButton, PlatformHolder.platform), BorderLayout.SOUTH);
    // Enter presses OK from any field.
    getRootPane().setDefaultButton(okButton);

    // Sizes the dialog after all content is added; centring comes after, because it needs the
    // final size.
    pack();
    ComponentFactory.centerDialog(this);
  }

  /**
   * Mutates the shared constraints: the label column gets weight 0 and the field column weight 1,
   * so spare width goes to the fields.
   */
  private static void addRow(JPanel panel, GridBagConstraints c, int row, java.awt.Component label, java.awt.Component field)
  {
    c.gridy = row;
    c.gridx = 0;
    c.weightx = 0;
    panel.add(label, c);
    c.gridx = 1;
    c.weightx = 1;
    panel.add(field, c);
  }

  /**
   * The fields come first as a card of their own; each component the host added gets a toggle
   * button and a card, and the selected one is told it is active.
   */
  private JPanel addCustomComponents(final List<ImageDialogSpec> customDialogs, final JPanel fields)
  {
    // Cards are keyed "link" for the fields and by each component's hash code for the components.
    final CardLayout layout = new CardLayout();
    final JPanel cards = new JPanel(layout);
    cards.add(fields, "link");
    // Returns early so no button bar appears when the host added nothing.
    if (customDialogs.isEmpty())
    {
      return cards;
    }
    final JPanel buttons = new JPanel(new FlowLayout(FlowLayout.LEADING));
    final javax.swing.ButtonGroup group = new javax.swing.ButtonGroup();
    final JToggleButton linkButton = ComponentFactory.newToggleButton();
    linkButton.setIcon(IconLibrary.getExistingFileIcon());
    linkButton.setSelected(true);
    linkButton.addActionListener(new ActionListener()
    {
      public final void actionPerformed(ActionEvent e)
      {
        // Passing null marks every component inactive while the link fields show.
        activate(null);
        layout.show(cards, "link");
      }
    });
    group.add(linkButton);
    buttons.add(linkButton);
    for (ImageDialogSpec entry : customDialogs)
    {
      final Class componentClass = entry.componentClass;
      // A component that fails to build is logged and skipped: it gets no button, card or list
      // entry, and the dialog still opens.
      try
      {
        // Like the image dialog's, each component has a public constructor taking one Object[].
        final HyperlinkDialogComponent component = (HyperlinkDialogComponent) componentClass.getConstructor(Object[].class).newInstance(new Object[]{entry.args});
        component.setHyperlinkDialog(this);
        final JToggleButton button = ComponentFactory.newToggleButton();
        button.setText(component.getButtonText());
        button.setIcon(component.getButtonImage());
        // The button's listener shows the card under this same key, so the two must match.
        final String key = String.valueOf(component.hashCode());
        button.addActionListener(new ActionListener()
        {
          public final void actionPerformed(ActionEvent e)
          {
            activate(component);
            layout.show(cards, key);
          }
        });
        group.add(button);
        buttons.add(button);
        cards.add(component.getJComponent(), key);
        components.add(component);
      }
      catch (Exception e)
      {
        log.error("Unable to initialise custom hyperlink dialog component", e);
      }
    }
    final JPanel panel = new JPanel(new BorderLayout());
    panel.add(buttons, BorderLayout.NORTH);
    panel.add(cards, BorderLayout.CENTER);
    return panel;
  }

  /**
   * Sets setActive(true) on the component that is the same object as active and false on all the
   * others; with null, all are inactive.
   */
  private void activate(final HyperlinkDialogComponent active)
  {
    for (HyperlinkDialogComponent component : components)
    {
      component.setActive(component == active);
    }
  }

  /**
   * Gathers the bookmark names and the e-mail addresses that the document's links already use.
   */
  private static void collectLinks(final EditLivePane editorPane, final Set<String> anchorNames, final Set<String> addresses)
  {
    // Walks every element of the document; inline anchors appear as an A attribute, holding an
    // AttributeSet, on character elements.
    final ElementIterator it = new ElementIterator(editorPane.getDocument());
    for (Element element = it.first(); element != null; element = it.next())
    {
      final Object a = element.getAttributes().getAttribute(HTML.Tag.A);
      if (!(a instanceof AttributeSet))
      {
        continue;
      }
      final AttributeSet anchor = (AttributeSet) a;
      // A named anchor's NAME is preferred, with ID as the fallback.
      if (HyperlinkUtil.isNamedAnchor(anchor))
      {
        final Object name = anchor.getAttribute(HTML.Attribute.NAME) != null ? anchor.getAttribute(HTML.Attribute.NAME) : anchor.getAttribute(HTML.Attribute.ID);
        anchorNames.add(String.valueOf(name));
      }
      else
      {
        final String href = String.valueOf(anchor.getAttribute(HTML.Attribute.HREF));
        // Compares only the first seven characters and ignores case, so "MAILTO:a@b" yields the
        // address "a@b".
        if (href.regionMatches(true, 0, "mailto:", 0, 7))
        {
          addresses.add(href.substring(7));
        }
      }
    }
  }

  void onOk(ActionEvent e)
  {
    // Field values are trimmed and stored first, so host components see the user's edits; blank
    // fields delete their keys.
    putOrRemove("href", urlField.getText());
    putOrRemove("title", screenTipField.getText());
    putOrRemove("target", target);
    putOrRemove("class", styleClassField.getText());
    // Each component receives the map the one before it returned and may return that map or a new
    // one.
    Map<String, ?> result = attributes;
    for (HyperlinkDialogComponent component : components)
    {
      result = component.getAttributeMap(result);
    }
    // When a component returned another map, its entries are copied into attributes, so the object
    // getAttributes returns stays the same.
    if (result != attributes)
    {
      attributes.clear();
      attributes.putAll(result);
    }
    this.result = JOptionPane.OK_OPTION;
    close();
  }

  void onCancel(ActionEvent e)
  {
    result = JOptionPane.CANCEL_OPTION;
    close();
  }

  /**
   * Every component gets cleanUp before the dialog is disposed, both on OK and on cancel.
   */
  private void close()
  {
    for (HyperlinkDialogComponent component : components)
    {
      component.cleanUp();
    }
    dispose();
  }

  /**
   * For example, " page.html " is stored as "page.html", while null, "" or "   " removes the key,
   * so clearing a field deletes an attribute the link had.
   */
  private void putOrRemove(String name, String value)
  {
    if (value == null || value.trim().isEmpty())
    {
      attributes.remove(name);
    }
    else
    {
      attributes.put(name, value.trim());
    }
  }

  /** Links to a local file the user picks. */
  void onBrowse(ActionEvent e)
  {
    // The chosen file becomes a file: URI string, such as file:/home/u/a.html.
    final JFileChooser chooser = new JFileChooser();
    if (chooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION)
    {
      final File file = chooser.getSelectedFile();
      urlField.setText(file.toURI().toString());
    }
  }

  /** Takes the address from the clipboard, when it holds one. */
  void onPaste()
  {
    // Sets the field from each value the Maybe yields, so an empty result leaves the field as it
    // is.
    for (String url : clipboardUrl())
    {
      urlField.setText(url);
    }
  }

  private static Maybe<String> clipboardUrl()
  {
    try
    {
      // getContents throws IllegalStateException when the clipboard is unavailable; that case and
      // an empty clipboard both give empty.
      final Transferable contents = Toolkit.getDefaultToolkit().getSystemClipboard().getContents(null);
      return contents == null ? Maybe.<String>empty() : new ClipboardUrl().apply(contents);
    }
    catch (IllegalStateException e)
    {
      log.debug("Clipboard unavailable for hyperlink dialog.", e);
      return Maybe.empty();
    }
  }

  void updateTarget()
  {
    final Object selected = targetCombo.getSelectedItem();
    // With nothing selected, the target is "", which putOrRemove treats as absent.
    target = selected == null ? "" : selected.toString().trim();
  }

  public void setDisplayText(final String text)
  {
    displayTextField.setText(text);
  }

  public String getDisplayText()
  {
    return displayTextField.getText();
  }

  /** A null address, for a new link, offers the clipboard's URL instead. */
  public void setHref(final String href)
  {
    // A null href marks a new link: the field is cleared, then onPaste may fill it from the
    // clipboard.
    if (href == null)
    {
      urlField.setText("");
      onPaste();
    }
    else
    {
      urlField.setText(href);
    }
  }

  public void setStyleClass(final String styleClass)
  {
    styleClassField.setText(styleClass == null ? "" : styleClass);
  }

  public void setScreenTip(final String screenTip)
  {
    screenTipField.setText(screenTip);
  }

  public void setTarget(final String target)
  {
    // updateTarget is called directly, so target matches whatever the combo ends up selecting,
    // whether or not an action event fired.
    targetCombo.setSelectedItem(target);
    updateTarget();
  }

  public void setAttributes(final Map attributes)
  {
    // Merges the given entries over the current ones; keys the dialog has no field for stay in the
    // map and are returned after OK.
    this.attributes.putAll(attributes);
  }

  public Map<String, ?> getAttributes()
  {
    // Returns the live map itself, which onOk and close still change.
    return attributes;
  }

  public int getResult()
  {
    return result;
  }

  /**
   * Forwards the OK button to onOk; the other listeners below forward in the same way.
   */
  static final class OkListener implements ActionListener
  {

    private HyperlinkDialog dialog;

    OkListener(final HyperlinkDialog dialog)
    {
      this.dialog = dialog;
    }

    @Override
    public final void actionPerformed(ActionEvent e)
    {
      dialog.onOk(e);
    }

  }

  static final class BrowseListener implements ActionListener
  {

    private HyperlinkDialog dialog;

    BrowseListener(final HyperlinkDialog dialog)
    {
      this.dialog = dialog;
    }

    @Override
    public final void actionPerformed(ActionEvent e)
    {
      dialog.onBrowse(e);
    }

  }

  static final class CancelListener implements ActionListener
  {

    private HyperlinkDialog dialog;

    CancelListener(final HyperlinkDialog dialog)
    {
      this.dialog = dialog;
    }

    @Override
    public final void actionPerformed(ActionEvent e)
    {
      dialog.onCancel(e);
    }

  }

  static final class TargetListener implements ActionListener
  {

    private HyperlinkDialog dialog;

    TargetListener(final HyperlinkDialog dialog)
    {
      this.dialog = dialog;
    }

    @Override
    public final void actionPerformed(ActionEvent e)
    {
      dialog.updateTarget();
    }

  }

  static final class PasteListener implements ActionListener
  {

    private HyperlinkDialog dialog;

    PasteListener(final HyperlinkDialog dialog)
    {
      this.dialog = dialog;
    }

    @Override
    public final void actionPerformed(ActionEvent e)
    {
      dialog.onPaste();
    }

  }

  static final class ClipboardUrl implements Mapper<Transferable, Maybe<String>>
  {

    /**
     * Reads only the first line of the clipboard's text and keeps it only when it parses as a
     * java.net.URL; the reader is closed in finally on every path.
     */
    private static Maybe<String> fetchClipboardUrl(final Transferable clipContents)
    {
      HyperlinkDialog.log.debug("got clipContents");
      try
      {
        final BufferedReader reader = new BufferedReader(DataFlavor.stringFlavor.getReaderForText(clipContents));
        try
        {
          final String clipText = reader.readLine();
          try
          {
            // Built only to validate the text: one with no known protocol throws, and then nothing
            // is returned.
            new URL(clipText);
          }
          catch (MalformedURLException e)
          {
            HyperlinkDialog.log.debug("Malformed URL reading clipboard, not setting default hyperlink");
            return Maybe.empty();
          }

          HyperlinkDialog.log.debug("Using clipboard URL as default hyperlink");
          return Maybe.some(clipText);
        }
        finally
        {
          reader.close();
        }
      }
      catch (IOException e)
      {
        HyperlinkDialog.log.debug("I/O Error reading clipboard for hyperlink dialog.", e);
      }
      catch (UnsupportedFlavorException e)
      {
        HyperlinkDialog.log.debug("Unsupported Flavor reading clipboard for hyperlink dialog.", e);
      }
      // Reached only after an I/O or flavor error, both logged at debug level.
      return Maybe.empty();
    }

    @Override
    public final Maybe<String> apply(final Transferable clipContents)
    {
      return fetchClipboardUrl(clipContents);
    }

  }

  /**
   * A list of this document's bookmarks; choosing one links to it.
   */
  static final class ListEntry
  {
    final HyperlinkDialog dialog;
    final JList list;

    ListEntry(final HyperlinkDialog dialog, final JList list)
    {
      this.dialog = dialog;
      this.list = list;
      list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
      // Shows four rows before scrolling, against three for the e-mail list.
      list.setVisibleRowCount(4);
      list.addListSelectionListener(new ListValueListener(this));
    }

    String selectedValue()
    {
      // The "#" makes an in-page link, so the bookmark "top" gives "#top".
      return "#" + list.getSelectedValue();
    }
  }

  static final class ListValueListener implements ListSelectionListener
  {

    private HyperlinkDialog.ListEntry entry;

    ListValueListener(final HyperlinkDialog.ListEntry entry)
    {
      this.entry = entry;
    }

    @Override
    public final void valueChanged(ListSelectionEvent event)
    {
      // Deselection events report index -1 and are ignored, so the address field keeps its text.
      if (entry.list.getSelectedIndex() < 0)
      {
        return;
      }
      entry.dialog.urlField.setText(entry.selectedValue());
    }

  }

  /**
   * An e-mail address, typed or chosen from those the document already links to; it links as a
   * mailto: address.
   */
  static final class EntryField
  {
    final HyperlinkDialog dialog;
    final JTextField field;
    final JList list;

    EntryField(final HyperlinkDialog dialog, final JTextField field, final JList list)
    {
      this.dialog = dialog;
      this.field = field;
      this.list = list;
      list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
      list.setVisibleRowCount(3);
      field.addFocusListener(new EntryFocusListener(this));
      list.addListSelectionListener(new EntrySelectionListener(this));
    }

    /** The mailto: address of the typed e-mail address; with none typed, the address as it is. */
    String currentText()
    {
      final String address = field.getText().trim();
      // Typing " a@b " gives "mailto:a@b"; an empty field returns the current address unchanged.
      return address.isEmpty() ? dialog.urlField.getText() : "mailto:" + address;
    }

    void update()
    {
      if (list.getSelectedIndex() < 0)
      {
        return;
      }
      // The chosen address is copied into the field first, so currentText builds the mailto: link
      // from it.
      field.setText(String.valueOf(list.getSelectedValue()));
      dialog.urlField.setText(currentText());
    }
  }

  static final class EntryFocusListener extends FocusAdapter
  {

    private HyperlinkDialog.EntryField entry;

    EntryFocusListener(final HyperlinkDialog.EntryField entry)
    {
      this.entry = entry;
    }

    @Override
    public final void focusLost(FocusEvent e)
    {
      // When the e-mail field loses focus, the typed address becomes the link address; an empty
      // field writes the address back unchanged.
      entry.dialog.urlField.setText(entry.currentText());
    }

  }

  static final class EntrySelectionListener implements ListSelectionListener
  {

    private HyperlinkDialog.EntryField entry;

    EntrySelectionListener(final HyperlinkDialog.EntryField entry)
    {
      this.entry = entry;
    }

    @Override
    public final void valueChanged(ListSelectionEvent e)
    {
      entry.update();
    }

  }

}
