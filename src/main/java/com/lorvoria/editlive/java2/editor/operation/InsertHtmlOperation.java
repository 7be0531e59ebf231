package com.lorvoria.editlive.java2.editor.operation;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.common.EditorSettings;
import com.lorvoria.editlive.common.ElementUtils;
import com.lorvoria.editlive.java2.config.ConfigSettings;
import com.lorvoria.editlive.java2.editor.ElementInsertListener;
import com.lorvoria.editlive.java2.editor.EditorDocument;

import app.editor.ExtraHtmlTag;
import app.editor.EmbedElements;
import app.editor.HtmlBlockContext;
import app.editor.LoadTracker;

import java.io.IOException;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultStyledDocument;
import javax.swing.text.Element;
import javax.swing.text.JTextComponent;
import javax.swing.text.html.HTML;

/**
 * Inserts filtered HTML into the document.
 */
public class InsertHtmlOperation
  extends InsertOperation
  implements ElementInsertListener
{
  private static final Log LOG = LogFactory.getLog(InsertHtmlOperation.class);
  // The tag at the start and at the end of the html, if one is there.
  private static final Pattern FIRST_TAG = Pattern.compile("^<(\\w+)");
  private static final Pattern LAST_TAG = Pattern.compile("</?(\\w+)[^<]*>$");

  // The editor whose caret is moved after the insert.
  private JTextComponent editor;
  // The HTML to insert.
  private String html;

  /**
   * Stays null unless both settings objects are given to the constructor.
   */
  private HtmlBlockContext htmlFilter;
  // Whether a trailing newline was removed from the inserted content.
  private boolean trailingNewlineRemoved;

  /**
   * The tag of the content to insert.
   */
  private HTML.Tag insertTag;
  /**
   * The parent Element which the content should be inserted into.
   */
  private Element parentElement;

  private final LoadTracker loadTracker;
  
  /**
   * Create a new InsertHtmlOperation.
   *
   * @param editor the editor whose caret is moved after the insert.
   * @param startingOffset index to insert the text at.
   * @param html the HTML to insert.
   * @param settings the editor settings.
   * @param lt the load tracker passed to the HTML filter.
   */
  public InsertHtmlOperation(final JTextComponent editor, final int startingOffset, final String html, EditorSettings settings, ConfigSettings configSettings, LoadTracker lt)
  {
    // This constructor leaves parentElement null, so apply searches for a target element and then
    // moves this editor's caret.
    this.editor = editor;
    this.html = html;
    this.loadTracker = lt;
    this.setStartAffectedRange(startingOffset);
    initFilter(settings, configSettings);
  }

  /**
   * No editor is set here, so apply only works through the branch that already has a
   * parentElement.
   */
  public InsertHtmlOperation(final int startingOffset, final String html, HTML.Tag insertTag, Element parentElement, EditorSettings settings, ConfigSettings configSettings, LoadTracker lt)
  {
    this.loadTracker = lt;
    this.setStartAffectedRange(startingOffset);
    this.html = html;
    this.insertTag = insertTag;
    this.parentElement = parentElement;
    initFilter(settings, configSettings);
  }

  /**
   * Creates the filter when both settings are given.
   *
   * @param settings the editor settings.
   */
  private void initFilter(EditorSettings settings, ConfigSettings configSettings)
  {
    if ((settings != null) && (configSettings != null)) this.htmlFilter = new HtmlBlockContext(settings, configSettings, loadTracker);
  }

  /**
   * Applies the InsertOperation. The html is inserted into the document.
   *
   * @param d the edit live document to apply this operation to.
   *
   * @return always <code>true</code>.
   */
  @Override
  public final boolean apply(EditorDocument d) throws BadLocationException
  {
    // Applied once only: accepting a tracked insert applies it again, which leaves the content as
    // it is.
    if (isApplied())
    {
      return false;
    }
    setApplied(true);

    // Null HTML is treated as empty.
    if (this.html == null)
    {
      this.html = "";
    }
    
    // Need to transform the html given so we know what we're dealing with.
    // This works out what element the content needs to be pasted into
    // and whether certain parts of the html should be stripped out
    // depending on the context.

    // Get the path to the start affected.
    ArrayList<String> path = new ArrayList<String>();

    // Element names are collected from the innermost element up to the root.
    Element element = d.getCharacterElement(getStartAffectedRange());

    while (element != null)
    {
      path.add(element.getName());
      element = element.getParentElement();
    }

    // Get the html filter ready for processing the html.
    HtmlBlockContext filter = this.htmlFilter;

    // Ascertain the block parent tag and content.
    filter.resolveBlock(this.html, path);

    String blockHtml = filter.getCleanedHtml();

    // Searching for '>' from "<body" skips the whole start tag, including any attributes.
    int bodyStart = blockHtml.indexOf('>', blockHtml.indexOf("<body")) + 1; // Ignore the body start tag.

    String filteredHtml = blockHtml.substring(bodyStart, blockHtml.lastIndexOf("</body")).trim();
    // The parses drop the fragment's edge spaces (those a paste restores too); they are kept where they meet
    // text or an in-line tag (beside a block they mean nothing), a leading one as text first in the paragraph.
    final boolean leadingSpace = this.html.startsWith(" ") && spaceFits(FIRST_TAG.matcher(filteredHtml));
    filteredHtml = (leadingSpace ? "&#32;" : "") + filteredHtml
        + (this.html.endsWith(" ") && spaceFits(LAST_TAG.matcher(filteredHtml)) ? "&#32;" : "");

    // The element to find or create which our content must be inserted into.
    HTML.Tag elementTag = ExtraHtmlTag.lookup(filter.getBlockTagName());
    // CONTENT as the insert tag makes insertHtml pass true as parseHtmlInto's fourth argument.
    HTML.Tag blockTag = filter.getParentTagName() == null || leadingSpace ? HTML.Tag.CONTENT : ExtraHtmlTag.lookup(filter.getParentTagName());

    if (LOG.isDebugEnabled())
    {
      LOG.debug("Filtered content: " + filteredHtml);
      LOG.debug("Target parent tag: " + elementTag);
      LOG.debug("First tag to insert: " + blockTag);
    }
    
    // If we have no parent element to insert our content into then find
    // an element for the new element to sit in.
    if (parentElement == null)
    {
      // Table-row content is not inserted on this path, but apply still reports success.
      if (blockTag == HTML.Tag.TR)
      {
        return true;
      }
      
      // This local shadows the field. The field is only set once a target has been found.
      Element parentElement = ElementUtils.findAncestorByTag(elementTag, d.getCharacterElement(this.getStartAffectedRange()));
    
      // If we were looking for a paragraph and nothing was found then fall back to an implied paragraph.
      if (parentElement == null && elementTag == HTML.Tag.P)
      {
        parentElement = ElementUtils.findAncestorByTag(HTML.Tag.IMPLIED, d.getCharacterElement(this.getStartAffectedRange()));
      }
      
      // If we find an oEmbed div tag then we need to insert into its parent instead.
      if (parentElement != null && EmbedElements.isEmbed(parentElement))
      {
        parentElement = parentElement.getParentElement();
        if (LOG.isDebugEnabled()) LOG.debug("Target parent tag is an oEmbed div. Raising to parent: " + ElementUtils.getTag(parentElement));
      }
      
      if (parentElement == null)
      {
        // Nothing is inserted, yet apply still returns true.
        LOG.error("Failed to find a suitable element to insert into. The insert will not be performed.");
      }
      else
      {
        LOG.debug("Selected target element: " + parentElement);
  
        // These fields must be set before insertHtml, which reads insertTag and parentElement.
        this.html = filteredHtml;
        this.insertTag = blockTag;
        this.parentElement = parentElement;
  
        // Insert while listening for the inserted element specs.
        d.setChangeListener(this);
        this.insertHtml(d, filteredHtml);
        d.setChangeListener(null);
        
        // The end is clamped to the document length before it is used as a caret position.
        int caretPosition = Math.min(d.getLength(), getEndAffectedRange());
        
        // The caret position needs to be one earlier to reflect the lost trailing newline.
        if (this.trailingNewlineRemoved) caretPosition--;
        editor.setCaretPosition(caretPosition);
      }
    }
    else
    {
      // The inserted length is the growth of the document, for example 100 to 130 gives length 30
      // from the start.
      int origLength = d.getLength();

      this.insertHtml(d, filteredHtml);

      this.setEndAffectedRange(d.getLength() - origLength);
      this.setApplied(true);      
    }
    
    return true;
  }

  /**
   * Whether a space fits at the edge of the html whose tag there, if any, the matcher finds: the html is not
   * empty and that tag does not break the flow of text.
   */
  private static boolean spaceFits(Matcher edgeTag)
  {
    HTML.Tag tag;
    return edgeTag.regionEnd() > 0
        && !(edgeTag.find() && (tag = ExtraHtmlTag.lookup(edgeTag.group(1))) != null && tag.breaksFlow());
  }

  /**
   * Inserts the given html into the document at the start offset of this
   * operation, within the parent element of this operation.
   * 
   * @param d the document to insert into.
   * @param filteredHtml the HTML to insert.
   * 
   * @throws BadLocationException if the offset is not valid in the document.
   */
  private void insertHtml(EditorDocument d, String filteredHtml) throws BadLocationException
  {
    // An IOException is logged and swallowed, so the document may be left unchanged.
    try
    {
      d.parseHtmlInto(this.getStartAffectedRange(), filteredHtml, this.insertTag, this.insertTag == HTML.Tag.CONTENT, this.parentElement);
    }
    catch (IOException ex)
    {
      LOG.error("Failed to insert html.", ex);
    }
  }

  /**
   * Save the element specs representing the inserted content.
   *
   * @param offset the offset the operation was applied at.
   * @param specs the element specs representing the inserted content.
   */
  @Override
  public final void insertElements(int offset, DefaultStyledDocument.ElementSpec[] specs)
  {
    // Only content specs add characters; start and end tag specs have no length. Content specs of
    // 5 and 1 at offset 10 give an end of 16.
    this.setApplied(true);
    this.setStartAffectedRange(offset);

    int insertLength = 0;

    for (DefaultStyledDocument.ElementSpec spec : specs)
    {
      if (spec.getType() == DefaultStyledDocument.ElementSpec.ContentType)
      {
        insertLength += spec.getLength();
      }
    }

    this.endOffset = offset + insertLength;
  }

  @Override
  public final void refresh()
  {
    // setStartAffectedRange also shifts endOffset by one, so the decrement leaves the end where it
    // was. For example, 10-16 becomes 11-16.
    this.setStartAffectedRange(getStartAffectedRange() + 1); // trailing newline removed
    this.trailingNewlineRemoved = true;
    endOffset--;
  }

  @Override
  public String toString()
  {
    return "InsertOperation. Insert: " + html + "  Start offset: " + getStartAffectedRange() + " End offset: " + endOffset;
  }
}
