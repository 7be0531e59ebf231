/*
 * Builds the main application window: the given panel fills the center of a BorderLayout, and a
 * shared platform hook adjusts the frame when it is available. The close button does nothing by
 * itself because of DO_NOTHING_ON_CLOSE.
 */
package app.editor;

import com.lorvoria.editlive.java2.editor.RuntimePlatform;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;

import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.WindowConstants;

/**
 * Top-level frame holding the editor component.
 */
public final class EditorFrame extends JFrame {

  static private WindowHandler platformHook = new MacFullScreen();

  public EditorFrame(final JComponent contentPanel, final String title) {
    super(title);
    final BorderLayout bl = new BorderLayout();
    // The application icon is set only on platforms other than Mac.
    if (!(EditorUtils.isMac(RuntimePlatform.platform))) {
      ComponentSetup.setAppIcon(this);
    }
    Container mainPanel = getContentPane();
    mainPanel.setLayout(bl);
    mainPanel.add(contentPanel, BorderLayout.CENTER);

    setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
    setSize(new Dimension(800, 600));

    if (platformHook.isAvailable()) {
      platformHook.handle(this);
    }

  }
}
