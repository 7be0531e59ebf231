package com.lorvoria.editlive.mode;

/**
 * The editor's two views: the design (WYSIWYG) view and the HTML code view.
 */
public enum EditorMode {
    /**
     * Declaration order gives the ordinals DESIGN 0 and CODE 1.
     */
    DESIGN,
    CODE
}
