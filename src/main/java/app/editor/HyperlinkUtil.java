/*
 * Static helpers that read, apply and remove the anchor attributes of an HTML editor pane.
 * editHyperlink fills a HyperlinkDialog from the link at the caret and, on OK, applyHyperlink
 * rewrites the selected text and sets a nested A attribute set over it through the
 * DocumentModifier. getLinkElements and removeHyperlink inspect and clear link runs under the
 * selection, and normalizeAnchorAttrs mirrors name and id onto each other.
 */
package app.editor;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.common.EditorController;
import com.lorvoria.editlive.data.Range;
import com.lorvoria.editlive.java2.editor.DocumentModifier;
import com.lorvoria.editlive.java2.editor.EditLiveEditorKit;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JTextPane;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Element;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLDocument;

public final class HyperlinkUtil
{

  private static final Log log = LogFactory.getLog(HyperlinkUtil.class);

  private HyperlinkUtil()
  {

  }

  /**
   * Returns true only when the dialog ended with OK, after applyHyperlink has run.
   */
  public static boolean editHyperlink(final DocumentModifier documentModifier, final EditLivePane editorPane, EditorController editorController, final JComponent toolbar)
  {
    final HyperlinkDialog hyperlinkDialog = new HyperlinkDialog(JOptionPane.getFrameForComponent(toolbar), documentModifier, editorPane, editorController, editorController.getHyperlinkDialogs());
    // When queryAnchors finds a range the display text is the current selection (a link at the
    // caret is selected whole first, so OK edits it); otherwise it is empty.
    hyperlinkDialog.setDisplayText(queryAnchors(editorPane, true).map(new Mapper<Range, String>() {
      @Override
      public String apply(final Range anchorRange)
      {
        return editorPane.getSelectedText();        
      }
    }).orValue(""));
    // The caret's character attributes hold an existing link as a nested AttributeSet under the
    // HTML.Tag.A key; it is read from a copy.
    final AttributeSet attributeSet = AttributeCopier.copyOf(editorPane.getCharacterAttributes());
    // Without a link at the caret the dialog starts with no href and no style class.
    if (attributeSet.getAttribute(HTML.Tag.A) == null)
    {
      hyperlinkDialog.setHref(null);
      hyperlinkDialog.setStyleClass(null);
    }
    else
    {
      // Fetch attributes from existing link.

      final AttributeSet anchor = (AttributeSet) attributeSet.getAttribute(HTML.Tag.A);

      // Fetch item attributes.
      hyperlinkDialog.setStyleClass((String)anchor.getAttribute(HTML.Attribute.CLASS));
      
      if (anchor.getAttribute(HTML.Attribute.HREF) == null)
      {
        hyperlinkDialog.setHref(null);
      }
      else
      {
        hyperlinkDialog.setHref(anchor.getAttribute(HTML.Attribute.HREF).toString());
      }
      if (anchor.getAttribute(HTML.Attribute.TITLE) != null)
      {
        hyperlinkDialog.setScreenTip(anchor.getAttribute(HTML.Attribute.TITLE).toString());
      }
      if (anchor.getAttribute(HTML.Attribute.TARGET) != null)
      {
        hyperlinkDialog.setTarget(anchor.getAttribute(HTML.Attribute.TARGET).toString());
      }

      // Fetch attributes/values.
      final Map attrs = new HashMap();
      final Enumeration names = anchor.getAttributeNames();
      while (names.hasMoreElements())
      {
        final Object name = names.nextElement();
        attrs.put(name.toString(), anchor.getAttribute(name).toString());
      }
      hyperlinkDialog.setAttributes(attrs);
    }

    // Show dialog.
    hyperlinkDialog.setVisible(true);
    if (hyperlinkDialog.getResult() == JOptionPane.OK_OPTION)
    {
      applyHyperlink(documentModifier, editorPane, hyperlinkDialog.getAttributes(), hyperlinkDialog.getDisplayText());
      return true;
    }
    return false;
  }

  /**
   * Wraps the dialog's attributes in an A set, replaces the selection with the display text when
   * needed, then applies the link over the resulting range.
   */
  private static void applyHyperlink(final DocumentModifier documentModifier, final EditLivePane editorPane, final Map<String, ?> attributes, final String displayText)
  {
    // The range is captured before any edit, since replaceSelection moves the caret and collapses
    // the selection.
    int selStart = editorPane.getSelectionStart();
    int selEnd = editorPane.getSelectionEnd();

    final MutableAttributeSet attrs = new AttributeSetImpl(), anchorAttrs = new AttributeSetImpl();

    // The same single-A list that removeHyperlink passes with an empty set is passed here with the
    // new anchor set.
    final List anchor = Collections.singletonList(HTML.Tag.A);
    for (final Map.Entry<String, ?> entry : attributes.entrySet())
    {
      // Convert to constant attribute if possible.
      final String key = entry.getKey();
      // Known names map to HTML.Attribute constants, e.g. "href" to HTML.Attribute.HREF, which the
      // HREF check below relies on; unknown names stay plain string keys.
      Object attrKey = HTML.getAttributeKey(key);
      if (attrKey == null)
      {
        attrKey = key;
      }

      // Encode href values, except in-page fragment links.
      final Object value = entry.getValue();
      // For example "#top" is kept as it is, while any other href, say "page é.html", goes through
      // UrlEncoder.encodeNonAscii; null values are added unchanged.
      final Object finalVal = attrKey == HTML.Attribute.HREF && value != null && !(String.valueOf(value)).startsWith("#") ? UrlEncoder.encodeNonAscii(String.valueOf(value)) : value;
      anchorAttrs.addAttribute(attrKey, finalVal);
    }

    // The anchor attributes sit nested under the A key, the same shape editHyperlink reads back
    // from the caret.
    attrs.addAttribute(HTML.Tag.A, anchorAttrs);


    String selText = editorPane.getSelectedText();
    // The text is replaced when it differs from the display text and holds no newline, or when
    // nothing is selected; e.g. selStart 10 and display text "Home" give selEnd 14. Because a null
    // selection always takes this branch, the else branch only sees non-null text.
    if (!displayText.equals(selText) && (selText == null || !selText.contains("\n")))
    {
      editorPane.setSelectionStart(selStart);
      editorPane.setSelectionEnd(selEnd);
      editorPane.replaceSelection(displayText);
      selEnd = selStart + displayText.length();
    }
    // When the selection is just a newline, insert after it instead of overwriting it.
    else if (selText.length() == 1 && "\n".equals(selText))
    {
      editorPane.setSelectionStart(selEnd);
      editorPane.setSelectionEnd(selEnd);
      editorPane.replaceSelection(displayText);
      // A newline selected at 10..11 with display text "Go" gives the range 11..13.
      selStart = selEnd;
      selEnd += displayText.length();
    }

    // An empty range, as with no selection and an empty display text, gets no link.
    if (selStart != selEnd)
    {
      editorPane.setSelectionStart(selStart);
      editorPane.setSelectionEnd(selEnd);
      try
      {
        documentModifier.adjustCharacterAttributes(selStart, selEnd, attrs, anchor);
      }
      catch (final BadLocationException ble)
      {
        log.error("Failed to insert hyperlink.", ble);
      }
      // The range is selected again after the attribute change so the new link stays selected.
      editorPane.setSelectionStart(selStart);
      editorPane.setSelectionEnd(selEnd);
    }
  }

  /**
   * Returns the character elements under the selection, or under the caret when it is collapsed,
   * only when every one carries an equal A set; otherwise the list is empty.
   */
  public static List<Element> getLinkElements(final JTextPane textPane)
  {
    final List<Element> initialLinks = new ArrayList<Element>();

    // Collect the character elements of the selection; all must lie in the same link.

    final HTMLDocument doc = (HTMLDocument) textPane.getDocument();
    final int selStart = textPane.getSelectionStart();
    final int selEnd = textPane.getSelectionEnd();
    AttributeSet commonAnchor = null;
    // The loop jumps from run to run by end offset; e.g. a selection 5..12 over runs [3,8) and
    // [8,15) visits 5 and 8, then stops at 15, past the last index 11.
    for (int i = selStart, endPos = Math.max(selEnd - 1,selStart); i <= endPos; )
    {
      final Element elem = doc.getCharacterElement(i);
      i = elem.getEndOffset();

      // Fetch attributes.
      final AttributeSet set = (AttributeSet) elem.getAttributes().getAttribute(HTML.Tag.A);
      if (set == null)
      {
        initialLinks.clear();
        return initialLinks;
      }

      // Ensure that all links match.
      if (commonAnchor == null)
      {
        commonAnchor = set;
      }
      else if (!commonAnchor.isEqual(set))
      {
        initialLinks.clear();
        return initialLinks;
      }

      // Add to list.
      initialLinks.add(elem);
    }
    return initialLinks;
  }

  /**
   * Accepts either a run's attributes, with the anchor nested under A, or an anchor set itself;
   * true when it has no href but has a name or an id.
   */
  public static boolean isNamedAnchor(final AttributeSet set)
  {
    final AttributeSet anchor = set.getAttribute(HTML.Tag.A) == null ? set : (AttributeSet) set.getAttribute(HTML.Tag.A);
    return anchor.getAttribute(HTML.Attribute.HREF) == null && (anchor.getAttribute(HTML.Attribute.NAME) != null || anchor.getAttribute(HTML.Attribute.ID) != null);
  }

  /**
   * Works on the selection, widening a collapsed selection to the whole link at the caret first;
   * with no link there it only logs a debug message and returns.
   */
  public static void removeHyperlink(final DocumentModifier documentModifier, final EditLivePane editorPane)
  {
    // With no selection, select the entire link before removing it.
    if (editorPane.getSelectionStart() == editorPane.getSelectionEnd())
    {
      final List links = getLinkElements(editorPane);
      if (links.isEmpty())
      {
        log.debug("Attempting to remove hyperlink when no hyperlink present.");
        return;
      }

      // Selects the link's runs before and after the caret's too.
      prefetchAnchors(editorPane);
    }

    final List logicalStyles = new ArrayList();
    logicalStyles.add(HTML.Tag.A);
    try
    {
      // An empty attribute set is passed with the single-A list, the counterpart of
      // applyHyperlink's call with the anchor set.
      documentModifier.adjustCharacterAttributes(editorPane.getSelectionStart(), editorPane.getSelectionEnd(), new AttributeSetImpl(), logicalStyles);
      // Text typed next takes the unlinked run's attributes, not the link's.
      ((EditLiveEditorKit) editorPane.getEditorKit()).updateCaret(editorPane);
      editorPane.requestFocus();
    }
    catch (BadLocationException e)
    {
      log.error("Failed to remove hyperlink.", e);
    }
  }

  public static Maybe<Range> findAnchors(final JTextPane editorPane)
  {
    return queryAnchors(editorPane);
  }

  public static void prefetchAnchors(final JTextPane editorPane)
  {
    // Runs the same query as findAnchors, leaving the anchor at the caret selected.
    queryAnchors(editorPane, true);
  }

  private static Maybe<Range> queryAnchors(final JTextPane editorPane)
  {
    return queryAnchors(editorPane, false);
  }

  private static Maybe<Range> queryAnchors(final JTextPane editorPane, final boolean select)
  {
    // Only name, href and id are passed along as the anchor attributes of interest.
    final List attributes = new ArrayList();
    attributes.add(HTML.Attribute.NAME);
    attributes.add(HTML.Attribute.HREF);
    attributes.add(HTML.Attribute.ID);
    return HtmlTagUtil.applyTagToSelection(editorPane, HTML.Tag.A, attributes, select);
  }

  /**
   * Mirrors name and id when only one is set, checking the HTML.Attribute keys first and then the
   * plain "id" and "name" string keys; e.g. a set with only NAME "top" gains ID "top". The same
   * set is changed in place and returned.
   */
  public static MutableAttributeSet normalizeAnchorAttrs(final MutableAttributeSet attrs)
  {
    final Object NAME = HTML.Attribute.NAME, ID = HTML.Attribute.ID;
    if (isOnlyDefined(attrs, NAME, ID))
    {
      copyAttribute(attrs, ID, NAME);
    }
    else if (isOnlyDefined(attrs, ID, NAME))
    {
      copyAttribute(attrs, NAME, ID);
    }
    else if (isOnlyDefined(attrs, "id", NAME))
    {
      copyAttribute(attrs, NAME, "id");
    }
    else if (isOnlyDefined(attrs, "name", ID))
    {
      copyAttribute(attrs, ID, "name");
    }
    return attrs;
  }

  private static boolean isOnlyDefined(final MutableAttributeSet attrs, final Object attribute, final Object key)
  {
    return attrs.isDefined(attribute) && !attrs.isDefined(key);
  }

  private static void copyAttribute(final MutableAttributeSet attrs, final Object destAttrib, final Object sourceAttrib)
  {
    attrs.addAttribute(destAttrib, attrs.getAttribute(sourceAttrib));
  }

}
