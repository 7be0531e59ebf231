package com.lorvoria.editlive.common;

import app.editor.ImageElementView;

import java.awt.Graphics;
import java.awt.Shape;
import java.net.URL;

import javax.swing.text.Element;
import javax.swing.text.View;

/**
 * Every override here only delegates to ImageElementView, so behaviour matches the superclass; the
 * overrides give subclasses and callers in this package one fixed surface to hook into.
 */
public class CustomImageView extends ImageElementView {
    public CustomImageView( Element element ) {
        super( element );
    }

    public CustomImageView( Element element,
                            boolean flag ) {
        super( element, flag );
    }

    /**
     * Re-exposes the superclass image URL unchanged; any null or relative-URL handling is whatever
     * ImageElementView does.
     */
    public URL getImageURL() {
        return super.getImageURL();
    }


    public void paint( Graphics graphics,
                       Shape shape ) {
        super.paint( graphics, shape );
    }

    public void setPropertiesFromAttributes() {
        super.setPropertiesFromAttributes();
    }


    public float getMaximumSpan( int axis ) {
        return super.getMaximumSpan( axis );
    }

    public float getMinimumSpan( int axis ) {
        return super.getMinimumSpan( axis );
    }

    public float getPreferredSpan( int axis ) {
        return super.getPreferredSpan ( axis );

    }

    public void preferenceChanged( View childView,
                                   boolean width,
                                   boolean height ) {
        super.preferenceChanged( childView, width, height );
    }
}
