package com.lorvoria.editlive;

/**
 * A filter the host program adds to the editor for pasted content: each filter is given the pasted
 * HTML, in the order they were added, and hands on what the editor pastes.
 */
public interface PasteFilter {

    /**
     * @param contents the pasted HTML, as the filters before this one left it
     * @return the HTML to paste
     */
    String filterIn(String contents);
}
