/*
 * Setters for an image dialog's source and alternative-text fields.
 */
package com.lorvoria.editlive.custom;

public interface ImageDialog {
    void setSrcFieldText( String a_sFieldText );
    void setAltFieldText( String a_sFieldText );
}
