package com.dessci.mathflow.sdk.editor;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

import webeq3.app.StyleConfigurationInfo;

/**
 * Stand-in for the outside equation library the editor loads by reflection (MathFlowReflector):
 * its equation editor dialog, with only the members the editor reaches. The equation is edited as
 * MathML text; OK ends the dialog as COMPLETED.
 */
public class StyleEditorDialog extends JDialog {

    /** The callback info of a dialog ended with OK. */
    public static final int COMPLETED = 1;

    private final JTextArea mathml = new JTextArea(12, 50);
    private int callbackInfo;

    public StyleEditorDialog(JFrame frame, Object owner, String key, int keyKind, final StyleConfigurationInfo config) {
        super(frame, true);
        final JButton ok = new JButton("OK");
        final JButton cancel = new JButton("Cancel");
        ok.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                callbackInfo = COMPLETED;
                dispose();
            }
        });
        cancel.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                dispose();
            }
        });
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent e) {
                if (config.isTreatWindowClosingAsOK()) callbackInfo = COMPLETED;
            }
        });
        final JPanel buttons = new JPanel(new FlowLayout(FlowLayout.TRAILING));
        buttons.add(ok);
        buttons.add(cancel);
        getContentPane().add(new JScrollPane(mathml), BorderLayout.CENTER);
        getContentPane().add(buttons, BorderLayout.SOUTH);
        pack();
        setLocationRelativeTo(frame);
    }

    public void setMathML(String text) {
        mathml.setText(text);
    }

    /** Shows the dialog and returns once it is closed. */
    @SuppressWarnings("deprecation")
    @Override
    public void show() {
        super.show();
    }

    /** The edited MathML; the layout arguments are the library's and change nothing here. */
    public String getFormattedMathML(int indent, int lineWidth, int namespace, String prefix, int entities) {
        return mathml.getText();
    }

    /** COMPLETED when the dialog was ended with OK, 0 otherwise. */
    public int getCallbackInfo() {
        return callbackInfo;
    }
}
