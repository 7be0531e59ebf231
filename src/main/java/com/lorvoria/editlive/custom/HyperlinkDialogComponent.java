package com.lorvoria.editlive.custom;

import app.editor.HyperlinkDialog;

import java.util.Map;

import javax.swing.ImageIcon;
import javax.swing.JComponent;

/**
 * A third-party component that can be added to the hyperlink dialog.
 */
public interface HyperlinkDialogComponent
{
    /**
     * Gives access to the hyperlink dialog.
     * 
     * @param a_Dialog   The Hyperlink dialog to allow access
     */
    void setHyperlinkDialog(HyperlinkDialog a_Dialog);
    
    /**
     * Allows the additional component to configure which attributes of the anchor will be set.
     * @param a_OldAttributeMap The default anchor attributes
     * @return A map of attributes to be set on the hyperlink. This can be built from the existing set of
     * attributes.
     */
    Map<String, ?> getAttributeMap(Map<String, ?> a_OldAttributeMap);

    /**
     * Allows the component to specify the button text.
     * @return The additional button text
     * @see #getButtonImage
     */
    String getButtonText();

    /**
     * Allows the component to provide an alternative image to be used on the toggling button 
     * @return An additional icon for the toggling button
     * @see #getButtonText
     */
    ImageIcon getButtonImage();

    /**
     * @return The actual component that is to be install on the dialog as a "Tab".
     */
    JComponent getJComponent();

    /**
     * Activates or deactivates the component.
     */
    void setActive(boolean active);
    
    /**
     * Releases any resources held by the component.
     */
    void cleanUp();
}
