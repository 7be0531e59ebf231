/*
 * Builds a modal dialog that asks for a width in pixels and, on OK, broadcasts an indexed editor
 * event carrying that width. The field uses a NumericDocument, and a document listener enables OK
 * only while the text parses as a positive integer, so the OK handler parses without checking. The
 * dialog is packed, made non-resizable, titled and centred before the wrapper is returned.
 */
package app.editor;

import net.miginfocom.swing.MigLayout;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.Document;

public final class CustomSizeDialog {
  public final JDialog dialog;

  public static CustomSizeDialog show(Component relativeTo, final EditorEventBroadcaster broadcaster) {
    ArgumentCheck.requireNonNull(relativeTo);
    ArgumentCheck.requireNonNull(broadcaster);
    final JDialog dialog = ComponentFactory.newDialog(relativeTo);
    final JTextField sizeField = ComponentFactory.newTextField(new NumericDocument(), "");
    ActionListener okSelected = new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent e) {
        // Relies on the listener below having enabled OK only for text that parsePositiveInt
        // accepted; for text "800" the state is fixedValue(800) and sizeOf gives 800.
        ToolbarState customSize = ToolbarState.fixedValue(Integer.parseInt(sizeField.getText()));
        broadcaster.broadcastEvent(EventFactory.createIndexed(ToolbarState.sizeOf(customSize)));
      }
    };
    DialogButtonPanel panel = new DialogButtonPanel(dialog);
    JPanel buttonPanel = panel.buildDefaultPanel();
    final JButton okButton = panel.getOkButton();
    // Starts disabled because the field begins empty; the document listener below is the only code
    // here that enables it.
    okButton.setEnabled(false);
    panel.addOkListener(okSelected);
    Pair<JPanel, JButton> components = Pair.of(buttonPanel, okButton);
    Container contentPane = dialog.getContentPane();
    // Three columns: the label at preferred size, the field growing to fill the width, then the
    // "px" unit label.
    JPanel sizePanel = new JPanel(new MigLayout("", "[pref!][grow,fill][pref!]", ""));
    sizePanel.add(ComponentFactory.newLabel(ResourceStrings.getString(260)));
    sizePanel.add(sizeField, "growx");
    sizePanel.add(ComponentFactory.newLabel("px"));
    contentPane.add(sizePanel, "North");
    dialog.getContentPane().add(components.first, "South");
    sizeField.setName("sizeTextField");
    Document document = sizeField.getDocument();
    document.addDocumentListener(new DocumentListener() {
      @Override
      public void insertUpdate(DocumentEvent e) {
        // Each of the three callbacks recomputes the same rule from the whole field text, so
        // typing, deleting and attribute changes all keep the button in step.
        String text = sizeField.getText();
        okButton.setEnabled(!text.isEmpty()
            && NumberParser.parsePositiveInt(text).isPresent());
      }

      @Override
      public void removeUpdate(DocumentEvent e) {
        String text = sizeField.getText();
        okButton.setEnabled(!text.isEmpty()
            && NumberParser.parsePositiveInt(text).isPresent());
      }

      @Override
      public void changedUpdate(DocumentEvent e) {
        String text = sizeField.getText();
        okButton.setEnabled(!text.isEmpty()
            && NumberParser.parsePositiveInt(text).isPresent());
      }
    });
    // @formatter:off
    ComponentSetup.makeModal(dialog);
    dialog.pack();
    dialog.setResizable(false);

    dialog.setTitle(ResourceStrings.getString(1622));
    // @formatter:on
    ComponentFactory.centerDialog(dialog);
    return new CustomSizeDialog(dialog);
  }

  private CustomSizeDialog(JDialog dialog) {
    this.dialog = dialog;
    new Marker();
  }

  public static final class Marker {
  }
}
