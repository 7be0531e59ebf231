package com.lorvoria.editlive;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;

/**
 * A host program's part: a window holding the editor bean, configured from the XML file named on
 * the command line, or from the editor's default configuration when none is named.
 */
public final class BeanExample {

    private BeanExample() {
    }

    public static void main(final String[] args) {
        // Swing parts must be built and shown on the event dispatch thread, so the whole window is
        // set up inside this task.
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                // With a file argument the bean is built from that XML file at 900 by 650, and the
                // two nulls are passed as they stand; without one the editor's default
                // configuration is used.
                final ELJBean bean = args.length > 0
                        ? new ELJBean(null, null, 900, 650, new File(args[0]))
                        : new ELJBean();
                final JFrame frame = new JFrame("Editor");
                // DISPOSE_ON_CLOSE is what makes windowClosed fire, and that is where the bean is
                // cleaned up.
                frame.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
                frame.addWindowListener(new WindowAdapter() {
                    @Override
                    public void windowClosed(WindowEvent e) {
                        bean.cleanup();
                    }
                });
                frame.getContentPane().add(bean);
                frame.pack();
                frame.setVisible(true);
                // init runs only after the frame is packed and visible, so the bean is already in
                // a shown window.
                bean.init();
            }
        });
    }
}
