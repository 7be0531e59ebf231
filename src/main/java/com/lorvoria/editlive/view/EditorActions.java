package com.lorvoria.editlive.view;

import com.lorvoria.editlive.data.Range;

import java.util.List;

import javax.swing.text.html.HTML;

/**
 * Selection and tag lookup actions carried out on the editor at the cursor or at given offsets.
 */
public interface EditorActions
{
	/**
	 * Search the paragraph around (and including) the given selection's end for a word, then select it.
	 */
	void selectWordAtCursor();

	/**
	 * Select the line at the cursor.
	 */
	void selectLineAtCursor();


    /**
     * Search the document for a tag matching the criteria provided and select the entire tag.
     *
     * @param matchingTag The {@link HTML.Tag Tag} to match against.
     * @param matchingTagAtts The {@link HTML.Attribute Tag attributes} to match against.
     */
    void selectTagAtCursor(final HTML.Tag matchingTag, final List<?> matchingTagAtts);

	/**
	 * Find the first tag that contains the position.
	 *
	 * @param matchingTag The {@link HTML.Tag Tag} to match against
	 * @param matchingTagAtts The {@link HTML.Attribute Tag attributes} to match against.
	 * @param startAtLocation Where to commence search for a word
	 */
	Range findTagAtLocation(final HTML.Tag matchingTag, final List<?> matchingTagAtts, final int startAtLocation, final int endAtLocation);
}
