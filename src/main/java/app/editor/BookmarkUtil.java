package app.editor;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.common.ElementUtils;
import com.lorvoria.editlive.java2.editor.DocumentModifier;
import com.lorvoria.editlive.plugins.ErrorReporter;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Pattern;

import javax.swing.JDialog;
import javax.swing.JTextPane;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.Element;
import javax.swing.text.ElementIterator;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.html.HTML;

/**
 * Contains all of the code relating to manipulation of bookmarks.
 */
public final class BookmarkUtil {
	private BookmarkUtil() {}

	private static final Log LOG = LogFactory.getLog(BookmarkUtil.class);

	/**
	 * Find any bookmark name associated with the attributes for an anchor in a document.
	 * @param attributes The parent attributes for which to find any enclosing bookmarks.
	 * @return The name of any anchor, by preference the id.
	 */
	private static String getBookmarkName(final AttributeSet attributes) {
		String result = null;
		final AttributeSet anchorAttributes =
			(AttributeSet)attributes.getAttribute(HTML.Tag.A);

		// An anchor with an href is a link, not a bookmark, so it yields no name. When both are
		// set, the id wins over the name.
		if (anchorAttributes != null &&
				anchorAttributes.getAttribute(HTML.Attribute.HREF) == null) {
			final String id = (String)anchorAttributes.getAttribute(HTML.Attribute.ID);
			final String name = (String)anchorAttributes.getAttribute(HTML.Attribute.NAME);
			if (id != null)
				result = id;
			else if (name != null)
				result = name;
		}

		return result;
	}

	/**
	 * Determine whether a given set of attributes correspond to a bookmark or not.
	 * @param attributes The attributes to examine to see whether they represent a
	 * bookmark or not.
	 * @return True if the attributes represent a bookmark, false otherwise.
	 */
	public static boolean hasBookmarkName(final AttributeSet attributes) {
		return getBookmarkName(attributes) != null;
	}

	/**
	 * Get the id of any bookmark present on the current text selection.
	 * @param textPane A <code>JTextPane</code> receiving the attributes.
	 * @return The name of the bookmark at the current selection, <code>null</code> if
	 * there's no bookmark at the current selection.
	 */
	private static String getBookmarkAtCaret(final JTextPane textPane) {
		String result = null;
		final AttributeSet attributes = textPane.getCharacterAttributes();
		final AttributeSet anchor = (AttributeSet)attributes.getAttribute(HTML.Tag.A);
		if (anchor != null) {
			// Here the name is preferred over the id, the reverse of getBookmarkName. Anchors with
			// an href are not excluded.
			if (anchor.isDefined(HTML.Attribute.NAME))
				result = (String)anchor.getAttribute(HTML.Attribute.NAME);
			else if (anchor.isDefined(HTML.Attribute.ID))
				result = (String)anchor.getAttribute(HTML.Attribute.ID);
		}

		return result;
	}

	/**
	 * Get the names of any bookmarks appearing in the document.
	 * @param textPane The pane for which to retrieve bookmark names.
	 * @return The list of bookmark names present in the document being edited.
	 */
	public static List<String> getBookmarkNames(JTextPane textPane) {
		final Document document = textPane.getDocument();
		final Element body =
			ElementUtils.findChildByTag(
				HTML.Tag.BODY, document.getDefaultRootElement());

		// A document without a BODY element has no bookmarks. The empty list returned here is
		// immutable.
		if (body == null)
			return Collections.emptyList();

		final List<String> result = new ArrayList<>(10);
		final ElementIterator iterator = new ElementIterator(body);
		// first() positions the iterator, so current() serves as the loop test. Every element
		// under the body is visited, branches and leaves alike.
		for (Element element = iterator.first(); iterator.current() != null; element = iterator.next()) {
			final String bookmark = getBookmarkName(element.getAttributes());
			// Duplicates are dropped, so each name appears once, in order of first occurrence.
			if (bookmark != null && !result.contains(bookmark))
				result.add(bookmark);
		}

		return result;
	}

	/**
	 * Show the bookmark dialog.
	 * @param documentModifier For real document access.
	 * @param editor The text pane in which the bookmark is being applied.
	 * @param idClasses Maybe classes associated with the bookmark.
	 * @param bookmarkName Whether a name attribute is added to the bookmark as well as the id.
	 */
	public static void
			showBookmarkDialog(
				final DocumentModifier documentModifier,
				EditLivePane editor,
				final Maybe<Token> idClasses,
				final boolean bookmarkName) {
		final String currentBookmark = getBookmarkAtCaret(editor);
		final EditLivePane textPane = editor;
		final BookmarkDialog bookmarkDialog = new BookmarkDialog(textPane, currentBookmark);
		// Closing is refused when an element with this id, other than the bookmark at the caret,
		// already exists in the document. An error is shown and the dialog stays open.
		bookmarkDialog.addValidator(new CloseValidator() {
			@Override
			public boolean canClose(JDialog dialog) {
				boolean result = true;
				BookmarkDialog bDialog = (BookmarkDialog)dialog;
				String id = bDialog.getBookmarkName();
				if (!id.equals(currentBookmark) && ElementUtils.containsElementWithId(id, textPane.getDocument())) {
					ErrorReporter er = new ErrorReporter();
					er.showError(dialog, ResourceStrings.getString(1591));
					result = false;
				}
				return result;
			}
		});
		// The name is read from the dialog when OK fires, not when the dialog is built.
		bookmarkDialog.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				HyperlinkUtil.prefetchAnchors(textPane);
				addBookmark(
					bookmarkDialog.getBookmarkName(),
					documentModifier,
					textPane,
					idClasses,
					bookmarkName);
			}
		});
		bookmarkDialog.setVisible(true);
		editor.requestFocus();
	}

	/**
	 * Add a bookmark to a document, using the given id and the document to which it
	 * should be inserted.
	 * @param id The bookmark id to add.
	 * @param documentModifier For real document access.
	 * @param editor The text pane in which the bookmark is being applied.
	 * @param idClasses Maybe classes associated with the bookmark.
	 * @param bookmarkName Whether a name attribute is added to the bookmark as well as the id.
	 */
	public static void
			addBookmark(
				final String id,
				final DocumentModifier documentModifier,
				final EditLivePane editor,
				final Maybe<Token> idClasses,
				final boolean bookmarkName) {
		// Anchors are prefetched only for an empty selection. The selection is read afterwards, so
		// the range passed on reflects any change the prefetch made.
		if (editor.getSelectionStart() == editor.getSelectionEnd())
			HyperlinkUtil.prefetchAnchors(editor);

		final int start = editor.getSelectionStart();
		final int end = editor.getSelectionEnd();
		applyBookmark(id, idClasses, bookmarkName, documentModifier, start, end);
	}

	/**
	 * Adds in the A element over the given range. An empty id removes any A element
	 * from the range instead.
	 * @param id A <code>String</code> id which will be added to the bookmark.
	 * @param idClasses A <code>Maybe</code> of <code>Token</code>s representing any
	 * classes which should be added to the bookmark.
	 * @param bookmarkName A <code>boolean</code> value indicating whether a name
	 * attribute should be added to the bookmark.
	 */
	public static void applyBookmark(
			String id,
			Maybe<Token> idClasses,
			boolean bookmarkName,
			DocumentModifier documentModifier,
			int mark,
			int dot) {
		MutableAttributeSet aSet = new AttributeSetImpl();
		// An empty id leaves aSet without an A entry, which removes anchors from the range instead
		// of adding one. A null id throws a NullPointerException.
		if (!id.isEmpty()) {
			MutableAttributeSet attributes = new AttributeSetImpl();
			// The name attribute is optional; the id is always set.
			if (bookmarkName)
				attributes.addAttribute(HTML.Attribute.NAME, id);
			attributes.addAttribute(HTML.Attribute.ID, id);
			for (Token className : idClasses) {
				attributes.addAttribute(HTML.Attribute.CLASS, className.toString());
			}
			aSet.addAttribute(HTML.Tag.A, attributes);
		}

		List<Object> tags = new ArrayList<>();
		tags.add(HTML.Tag.A);
		tags.add("a");
		try {
			documentModifier.adjustCharacterAttributes(mark, dot, aSet, tags);
		} catch (BadLocationException e) {
			LOG.error("Error inserting bookmark", e);
		}
	}

	/**
	 * Characters stripped from bookmark names: hash, double quote and single quote.
	 */
	private static final Pattern UNSAFE_CHARS_PATTERN = Pattern.compile("[#\"']");

	/**
	 * Strip any chars which may not be able to be used in a bookmark name.
	 * @param inputStr The input string from which the characters should be stripped.
	 * @return The string with any unsafe characters removed from it.
	 */
	public static String stripBookmarkChars(String inputStr) {
		final StringBuilder result = new StringBuilder();
		// Each character is tested on its own, so "a#b'c" becomes "abc". An empty input gives an
		// empty string.
		for (int i = 0; i < inputStr.length(); i++) {
			final char letter = inputStr.charAt(i);
			if (!UNSAFE_CHARS_PATTERN.matcher(String.valueOf(letter)).find())
				result.append(letter);
		}
		return result.toString();
	}

	/**
	 * Remove the bookmark which appears in the selected range of the given document.
	 * @param documentModifier For real document access.
	 * @param textComponent The pane for which the caret's position will be kept.
	 */
	public static void removeBookmark(
			DocumentModifier documentModifier,
			EditLivePane textComponent) {
		// The selection is saved before the anchor tags are removed and restored afterwards, so
		// the user's range survives the edit.
		final int mark = textComponent.getSelectionStart();
		final int dot = textComponent.getSelectionEnd();
		removeBookmarkTags(documentModifier, textComponent);
		textComponent.setSelectionStart(mark);
		textComponent.setSelectionEnd(dot);
	}

	private static void removeBookmarkTags(
			final DocumentModifier documentModifier, final EditLivePane editor) {
		HyperlinkUtil.prefetchAnchors(editor);
		// Nothing is removed unless a bookmark is found at the caret after the prefetch.
		if (getBookmarkAtCaret(editor) == null)
			return;

		final List<Object> tags = new ArrayList<>();
		tags.add(HTML.Tag.A);
		// An empty set combined with the A tag strips anchors over the selection.
		final MutableAttributeSet attributes = new AttributeSetImpl();
		try {
			documentModifier.adjustCharacterAttributes(
					editor.getSelectionStart(), editor.getSelectionEnd(), attributes, tags);
		} catch (BadLocationException e) {
			LOG.error("Failed to remove bookmark.", e);
		}
	}
}
