/*
 * Builds a modal, non-resizable about box from an edition name, an optional License, a white-label
 * flag and a product key, and lays it out top to bottom with a GridBagLayout. The constructor sets
 * every label's text first, choosing texts from the licence state, and adds components only
 * afterwards, so the emptiness checks in addIfNotEmpty see the final texts. The acknowledgements
 * text is read once per class load and shared by every dialog. Clicking OK runs closeDialog, which
 * hides and then disposes the window.
 */
package app.editor;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.util.Calendar;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingConstants;
import javax.swing.WindowConstants;

/**
 * Shows the version of the EditLive! product, the licensee details, the
 * edition the application is running in and the third party
 * acknowledgements.
 */
public class AboutDialog extends JDialog {
  /* -== Class Members ==- */

  private static final String acknowledgements = loadAcknowledgements();

  /**
   * Runs during class initialisation because it backs a static final field. A read failure becomes
   * an IllegalStateException, which the JVM reports as an ExceptionInInitializerError; the class
   * is then unusable, so no dialog can be built afterwards.
   */
  private static String loadAcknowledgements() {
    try {
      return ResourceUtils.readResource(AboutDialog.class, "acknowledgements.txt");
    } catch (final IOException ex) {
      throw new IllegalStateException("Cannot read acknowledgements.txt", ex);
    }
  }

  /* -== Instance Members ==- */

  private static final Log log = LogFactory.getLog(AboutDialog.class);

  /**
   * Instance field initialisers run after super(frame) and before this body, even though they are
   * written further down. So okListener and every label already exist here. Any exception in the
   * body is caught and logged at the end, which leaves a dialog whose setup stopped partway
   * instead of failing the caller.
   */
  public AboutDialog(final Frame frame, final String edition, final License theLicense, final boolean isWL,
      final String licenceKey) {
    super(frame);
    this.license = theLicense;
    this.oem = isWL;
    this.productKey = licenceKey;
    try {
      ComponentFactory.setupDialog(this, okListener);
      setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
      setModal(true);
      setResizable(false);
      setSize(new Dimension(400, 500));

      try {
        // A missing logo is only logged, so the rest of the dialog still builds.
        iconLabel.setIcon(IconLibrary.getLargeLogoIcon());
      } catch (Exception exc) {
        log.error("Error Loading EditLive! Icon", exc);
      }

      getContentPane().setLayout(null);
      setForeground(Color.white);
      setTitle(ResourceStrings.getFormatted(274, edition));

      // Credits
      ComponentFactory.applyOrientation(acknowledgementsScroll);
      acknowledgementsScroll.getViewport().add(acknowledgementsArea);
      acknowledgementsScroll.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);

      acknowledgementsArea.setEditable(false);
      acknowledgementsArea.setText(acknowledgements);
      acknowledgementsArea.setCaretPosition(0);
      acknowledgementsArea.setEnabled(true);
      acknowledgementsArea.setDisabledTextColor(acknowledgementsArea.getForeground());
      acknowledgementsArea.setWrapStyleWord(true);
      acknowledgementsArea.setLineWrap(true);
      Fonts.applySizedLightFont(acknowledgementsArea, 11);
      acknowledgementsScroll.setPreferredSize(new Dimension(338, 86));

      // OK Button
      okButton.setText(ResourceStrings.getString(200));
      okButton.addActionListener(okListener);
      ComponentFactory.equalizeSizes(okButton);

      // Version
      Fonts.applySizedRegularFont(editionLabel, 14);
      editionLabel.setText(edition);

      // Release
      Fonts.applySizedLightFont(releaseLabel, 12);
      releaseLabel.setText(ResourceStrings.getFormatted(255, EditorUtils.getFullVersionNumber()));
      releaseLabel.setHorizontalAlignment(SwingConstants.CENTER);

      // Licence type
      Fonts.applySizedLightFont(licenseTypeLabel, 11);
      // 10 is SwingConstants.LEADING, which aligns the licence type text to the start of the
      // reading direction.
      licenseTypeLabel.setHorizontalAlignment(10);
      licenseTypeLabel.setHorizontalTextPosition(10);

      // License status
      statusLabel.setText(ResourceStrings.getString(1610));

      // Without a licence, the status, customer and company texts are emptied. The customer and
      // status labels then drop out of the layout through addIfNotEmpty, while the company label
      // is still added, only blank.
      if (license == null) {
        // No licence
        statusLabel.setText("");
        licenseTypeLabel.setText(ResourceStrings.getString(280));
        customerLabel.setText("");
        companyLabel.setText("");
      } else {
        boolean isEnterpriseEdition = license.isProductivityPack();
        // Replaces the edition text set above. A productivity pack licence wins, then the
        // white-label flag, and otherwise Professional is used. For example, isProductivityPack
        // false with isWL true gives the OEM text. The window title keeps the edition passed in.
        editionLabel.setText(isEnterpriseEdition ? "EditLive! Enterprise Edition" : isWL ? "EditLive! OEM Edition"
            : "EditLive! Professional Edition");
        licenseTypeLabel.setText(ResourceStrings.getString(248));
        customerLabel.setText(license.getLicensee());
        companyLabel.setText(license.getDomain());

        // There are three outcomes. An active licence that reports isEnterpriseEdition without the
        // productivity pack shows the formatted expiry message and keeps the status heading. Any
        // other active licence clears both labels, so the status label is skipped in the layout.
        // An inactive licence shows the inactive message under the status heading.
        if (license.isActive(false)) {
          if (license.isEnterpriseEdition() && !isEnterpriseEdition) {
            expiryLabel.setText(ResourceStrings.getFormatted(1538, ResourceStrings.getString(1540)));
          } else {
            // No status to show, so the status labels are cleared
            expiryLabel.setText("");
            statusLabel.setText("");
          }
        } else {
          expiryLabel.setText(ResourceStrings.getString(1536));
        }

        // White-label licences hide the domain, but the label still takes its row.
        if (isWL) {
          companyLabel.setText("");
        }
      }

      licenseeLabel.setText(License.getTrialMessage(license, productKey, ""));
      licenseTypeLabel.setVerticalAlignment(SwingConstants.TOP);
      licenseTypeLabel.setVerticalTextPosition(SwingConstants.TOP);

      Fonts.applySizedLightFont(copyrightLabel, 11);
      copyrightLabel.setHorizontalAlignment(SwingConstants.CENTER);
      copyrightLabel.setHorizontalTextPosition(SwingConstants.CENTER);

      // Uses the current calendar year but never less than a fixed floor, so a clock set too far
      // back still yields at least that year.
      final int year = Math.max(Calendar.getInstance().get(Calendar.YEAR), 2015);
      copyrightLabel.setText(ResourceStrings.getFormatted(49, String.valueOf(year)));
      copyrightLabel.setVerticalAlignment(SwingConstants.TOP);
      copyrightLabel.setVerticalTextPosition(SwingConstants.TOP);

      rightsLabel.setVerticalTextPosition(SwingConstants.TOP);
      rightsLabel.setVerticalAlignment(SwingConstants.TOP);
      rightsLabel.setText(ResourceStrings.getString(16));
      rightsLabel.setHorizontalTextPosition(SwingConstants.CENTER);
      Fonts.applySizedLightFont(rightsLabel, 11);
      rightsLabel.setHorizontalAlignment(SwingConstants.CENTER);
      rightsLabel.setVerticalTextPosition(SwingConstants.TOP);

      // dialog
      okButton.setDefaultCapable(true);
      getRootPane().setDefaultButton(okButton);

      // gridwidth REMAINDER puts each component on its own row. The same constraints object is
      // changed between adds; this works because GridBagLayout keeps its own copy of the
      // constraints when a component is added.
      getContentPane().setLayout(new GridBagLayout());
      GridBagConstraints gbc = new GridBagConstraints();
      gbc.gridwidth = GridBagConstraints.REMAINDER;
      gbc.insets.top = 20;
      gbc.insets.left = 20;
      gbc.insets.right = 20;
      getContentPane().add(iconLabel, gbc);
      gbc.insets.top = 14;
      getContentPane().add(editionLabel, gbc);
      gbc.insets.top = 6;
      getContentPane().add(releaseLabel, gbc);

      gbc.anchor = GridBagConstraints.LINE_START;
      gbc.insets.top = 14;
      getContentPane().add(licenseTypeLabel, gbc);

      gbc.insets.top = 4;
      getContentPane().add(companyLabel, gbc);

      // Labels with empty text are left out entirely, so they leave no blank row or inset gap.
      addIfNotEmpty(customerLabel, gbc);
      addIfNotEmpty(licenseeLabel, gbc);

      gbc.insets.top = 14;
      addIfNotEmpty(statusLabel, gbc);
      gbc.insets.top = 4;
      getContentPane().add(expiryLabel, gbc);

      gbc.anchor = GridBagConstraints.CENTER;
      gbc.insets.top = 14;
      getContentPane().add(copyrightLabel, gbc);

      gbc.anchor = GridBagConstraints.CENTER;
      gbc.insets.top = 4;
      getContentPane().add(rightsLabel, gbc);

      // Only the acknowledgements pane gets weight and fill, so it takes whatever height the fixed
      // dialog size leaves over. The weights are reset before the OK button so the button keeps
      // its natural size, with a bottom inset below it.
      gbc.insets.top = 14;
      gbc.weightx = 1;
      gbc.weighty = 1;
      gbc.fill = GridBagConstraints.BOTH;
      getContentPane().add(acknowledgementsScroll, gbc);
      gbc.gridwidth = 1;
      gbc.weightx = 0;
      gbc.weighty = 0;
      gbc.fill = GridBagConstraints.NONE;

      gbc.insets.bottom = 20;
      getContentPane().add(okButton, gbc);
      okButton.grabFocus();
    } catch (Exception ex) {
      log.error("Unable to initialise about dialog", ex);
    }
  }

  /**
   * Reads the label's current text, so it must be called after the texts are set.
   */
  private void addIfNotEmpty(final JLabel item, final GridBagConstraints gbc) {
    if (!item.getText().isEmpty()) {
      getContentPane().add(item, gbc);
    }
  }

  @Override
  public void setVisible(final boolean show) {
    // Focus and centring happen before super.setVisible because, for a modal dialog, that call
    // blocks until the dialog is hidden.
    if (show) {
      // give keyboard focus to 'OK' when the dialog shows
      okButton.grabFocus();
      ComponentFactory.centerDialog(this);
    }
    super.setVisible(show);
  }

  /**
   * Hides first and then releases the window's native resources with dispose.
   */
  final void closeDialog() {
    setVisible(false);
    dispose();
  }

  /* --== Private Members ==-- */
  private final ActionListener okListener = new ActionListener() {
    public final void actionPerformed(final ActionEvent ae) {
      closeDialog();
    }
  };

  private JLabel iconLabel = ComponentFactory.newLabel();

  private JButton okButton = ComponentFactory.newNamedButton("jOKButton");

  private JLabel licenseTypeLabel = ComponentFactory.newLabel();

  private JLabel copyrightLabel = ComponentFactory.newLabel();

  private JLabel rightsLabel = ComponentFactory.newLabel();

  private JLabel editionLabel = ComponentFactory.newLabel();

  private JLabel releaseLabel = ComponentFactory.newLabel();

  private JLabel customerLabel = ComponentFactory.newLabel();

  private JLabel companyLabel = ComponentFactory.newLabel();

  private JLabel statusLabel = ComponentFactory.newLabel();

  private JLabel expiryLabel = ComponentFactory.newLabel();

  private JLabel licenseeLabel = ComponentFactory.newLabel();

  private JScrollPane acknowledgementsScroll = ComponentFactory.newNamedScrollPane("jScroll");

  private JTextArea acknowledgementsArea = ComponentFactory.newNamedTextArea("txtAcknowledge");

  private final License license;

  private boolean oem;

  private final String productKey;

}
