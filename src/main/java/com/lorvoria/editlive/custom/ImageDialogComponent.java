/*
 * Contract for a component placed on an image dialog: it is handed the dialog, maps the old
 * attribute map to a new one, supplies button text, an icon and a Swing component, and has a
 * cleanUp method.
 */
package com.lorvoria.editlive.custom;

import java.util.Map;

import javax.swing.ImageIcon;
import javax.swing.JComponent;

public interface ImageDialogComponent
{
    void setImageDialog(ImageDialog a_Dialog);

    Map<String,?> getAttributeMap(Map<String,?> a_OldAttributeMap);

    /**
     * Allows the component to specify the button text.
     */
    String getButtonText();

    ImageIcon getButtonImage();

    JComponent getJComponent();

    void cleanUp();
}
