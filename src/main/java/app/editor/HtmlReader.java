/*
 * Receives parser callbacks for HTML being read into an editor document and turns them into calls
 * on an ElementSpecRulesEngine, which flush then commits at the insert position. Each tag goes to
 * a handler from a tag map, with fallbacks for unmapped tags; text and comments go to the handler
 * of the latest start tag, or straight to the writer when there is none. The flags contentStarted,
 * impliedInserted, bodyClosed and htmlClosed decide event by event what is skipped, so the
 * constructor's writer setup comes before the first callback and flush after the last.
 */
package app.editor;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.common.ElementUtils;
import com.lorvoria.editlive.java2.editor.EditorDocument;

import java.util.Arrays;
import java.util.Map;
import java.util.Vector;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTML.Tag;
import javax.swing.text.html.HTMLEditorKit;

/**
 * Reads a stream in HTML format and inserts it into a document.
 */
@SuppressWarnings("javadoc")
public class HtmlReader extends HTMLEditorKit.ParserCallback {
  private static final Log log = LogFactory.getLog(HtmlReader.class);
  /**
   * Set by the constructor when inserting into a non-empty document with no first tag and no
   * insert after an implied paragraph; while set, input is read only between a body start tag and
   * its end tag.
   */
  private boolean impliedInserted;
  /**
   * True until the first start tag; comments seen before then are kept as a document property
   * unless inserting after an implied paragraph.
   */
  private boolean atStart = true;
  private final EditorDocument editor;
  private final Tag firstTag;
  private final boolean insertAfterImplied;
  private boolean contentStarted;
  /**
   * Set true by a body start tag and false by a body end tag, each time after the skip decision
   * for that tag.
   */
  private boolean bodyClosed;
  private boolean htmlClosed;
  /**
   * Receives text and comments; a NewlineTextHandler keeps this role until the PRE end tag.
   */
  private BaseTagHandler currentHandler;
  private final Map<Tag, BaseTagHandler> handlers;
  private final ElementSpecRulesEngine writer;
  private int position;
  private final boolean allowMerging;
  private final InlineStyleHandler fontHandler = new InlineStyleHandler();
  private final BaseTagHandler defaultHandler = new BaseTagHandler();
  private final boolean wantsTrailingNewline;

  public HtmlReader(ElementSpecRulesEngine writer, EditorDocument editor, int position, Tag firstTagToInsert,
      boolean insertAfterImplied, boolean allowMergingElements, boolean wantsTrailingNewline_) {
    if (log.isTraceEnabled()) {
      log.trace("Create reader."
          + " Pos: " + position
          + " firstTagToInsert: " + firstTagToInsert
          + " insertAfterImplied: " + insertAfterImplied
          + " Allow merging elements: " + allowMergingElements
          + " Wants trailing newline: " + wantsTrailingNewline_
      );
    }
    this.editor = editor;
    this.writer = writer;
    this.allowMerging = allowMergingElements;
    this.wantsTrailingNewline = wantsTrailingNewline_;

    // An empty document ignores the caller's position and first tag, so reading starts at offset 0
    // with no tag to wait for.
    if (editor.getLength() == 0) {
      this.firstTag = null;
      this.insertAfterImplied = false;
      this.position = 0;
    } else {
      this.insertAfterImplied = insertAfterImplied;
      this.firstTag = firstTagToInsert;
      this.position = position;
    }

    // One loader is shared by the link and meta handlers, and one InputHandler with one RadioGroup
    // serves both INPUT and TEXTAREA, so radios anywhere in the input go to the same RadioGroup.
    PassThroughTagHandler objectHandler = new PassThroughTagHandler();
    LinkedStyleSheetLoader styleSheetLoader = new LinkedStyleSheetLoader(this.editor.getStyleSheet());
    InputHandler inputHandler = new InputHandler(new RadioGroup());
    SelectHandler selectHandler = new SelectHandler();
    ListTypeHandler listHandler = new ListTypeHandler();
    // LinkHandler receives the base URL as it is now; a later BASE tag sets a new URL on the
    // document but not on this handler.
    this.handlers = Maps.toMap(Arrays.asList(
      // Block tags
          Pair.of(HTML.Tag.HTML,       defaultHandler),
          Pair.of(HTML.Tag.TITLE,      new TitleHandler()),
          Pair.of(HTML.Tag.STYLE,      new DiscardTagHandler()),
          Pair.of(HTML.Tag.PRE,        new NewlineTextHandler()),
          Pair.of(HTML.Tag.BODY,       new BodyEndHandler()),
      // Inline style
          Pair.of(HTML.Tag.FONT,       fontHandler),
          Pair.of(HTML.Tag.B,          fontHandler),
          Pair.of(HTML.Tag.STRONG,     fontHandler),
          Pair.of(HTML.Tag.I,          fontHandler),
          Pair.of(HTML.Tag.EM,         fontHandler),
          Pair.of(HTML.Tag.U,          fontHandler),
          Pair.of(HTML.Tag.STRIKE,     fontHandler),
          Pair.of(HTML.Tag.S,          fontHandler),
          Pair.of(HTML.Tag.SUP,        fontHandler),
          Pair.of(HTML.Tag.SUB,        fontHandler),
          Pair.of(HTML.Tag.SPAN,       fontHandler),
          Pair.of(HTML.Tag.BASEFONT,   fontHandler),
          Pair.of(HTML.Tag.BIG,        fontHandler),
          Pair.of(HTML.Tag.CITE,       fontHandler),
          Pair.of(HTML.Tag.CODE,       fontHandler),
          Pair.of(HTML.Tag.DFN,        fontHandler),
          Pair.of(HTML.Tag.KBD,        fontHandler),
          Pair.of(ExtraHtmlTag.nobr, fontHandler),
          Pair.of(HTML.Tag.SAMP,       fontHandler),
          Pair.of(HTML.Tag.SMALL,      fontHandler),
          Pair.of(HTML.Tag.TT,         fontHandler),
          Pair.of(HTML.Tag.VAR,        fontHandler),
      // Simple tags
          Pair.of(HTML.Tag.HR,         new HrHandler()),
          Pair.of(HTML.Tag.A,          new AnchorHandler()),
          Pair.of(HTML.Tag.OBJECT,     objectHandler),
          Pair.of(HTML.Tag.APPLET,     objectHandler),
          Pair.of(HTML.Tag.BASE,       new BaseHandler()),
          Pair.of(HTML.Tag.LINK,       new LinkHandler(this.editor.getBase(), styleSheetLoader)),
          Pair.of(HTML.Tag.META,       new DefaultStyleMetaHandler(styleSheetLoader)),
      // Form tags
          Pair.of(HTML.Tag.INPUT,      inputHandler),
          Pair.of(HTML.Tag.TEXTAREA,   inputHandler),
          Pair.of(HTML.Tag.SELECT,     selectHandler),
          Pair.of(HTML.Tag.OPTION,     selectHandler),
      // Lists
          Pair.of(HTML.Tag.OL,         listHandler),
          Pair.of(HTML.Tag.UL,         listHandler)
      ));
    // With neither a first tag nor an insert after an implied paragraph, content counts as started
    // at once, so tags are read from the first; in a non-empty document the writer is first popped
    // to the paragraph at the position.
    if (!this.insertAfterImplied && this.firstTag == null) {
      // Insert a paragraph if needed.
      int pos = position;
      if (this.editor.getLength() > 0) {
        impliedInserted = true;
        this.writer.popToParagraph(pos);
      }
      this.contentStarted = true;
    }
    // Otherwise content starts later, in shouldSkipTag or handleComment, and the writer's depths
    // are flushed at the position first.
    if (this.firstTag != null || this.insertAfterImplied) {
      this.writer.flushDepths(position);
    }
  }

  @Override
  public void handleStartTag(Tag t, MutableAttributeSet a, int pos) {
    atStart = false;
    if (log.isTraceEnabled()) { log.trace("Handle start tag: " + t); }

    BaseTagHandler handler = findHandler(t);

    // Inside a PRE, nested start tags do not take over, so the PRE's text keeps going to the
    // NewlineTextHandler.
    if (!(currentHandler instanceof NewlineTextHandler)) {
      currentHandler = handler;
    }
    if (shouldSkipTag(t, false, a)) { return; }
    this.startFirstTag(t);
    // IMPLIED is removed only after shouldSkipTag has read it to decide whether content starts.
    a.removeAttribute(IMPLIED);
    handler.handleStartTag(writer, t, a);
  }

  /**
   * Unmapped tags fall back: an empty tag gets a new BlockHandler on every call, so its start and
   * end reach different instances; inline ExtraHtmlTag tags share fontHandler; the rest use
   * defaultHandler.
   */
  private BaseTagHandler findHandler(Tag t) {
    BaseTagHandler handler = this.handlers.get(t);
    if (handler == null) {
      if (ElementUtils.isEmptyTag(t)) {
        return new BlockHandler();
      }
      if (t instanceof ExtraHtmlTag && ((ExtraHtmlTag)t).isInline()) {
        return fontHandler;
      }
      return defaultHandler;
    }
    return handler;
  }

  @Override
  public void handleEndTag(Tag t, int pos) {
    if (log.isTraceEnabled()) { log.trace("Handle end tag: " + t); }
    if (shouldSkipTag(t, true, null)) { return; }

    if (!(currentHandler instanceof NewlineTextHandler) || t == HTML.Tag.PRE) {
      currentHandler = null;
    }
    findHandler(t).handleEndTag(writer, t);
  }

  @Override
  public void handleSimpleTag(Tag t, MutableAttributeSet a, int pos) {
    if (shouldSkipTag(t, false, a)) { return; }
    if (log.isTraceEnabled()) { log.trace("Handle simple tag: " + t); }

    BaseTagHandler handler = findHandler(t);
    this.startFirstTag(t);
    handler.handleSimpleTag(writer, t, a);
  }

  private void startFirstTag(Tag t) {
    if (t == this.firstTag) {
      this.findHandler(t).startBlock(writer);
    }
  }

  @Override
  public void handleText(char[] data, int pos) {
    if (log.isTraceEnabled()) { log.trace("handleText: " + new String(data)); }
    if (shouldSkipTag(HTML.Tag.CONTENT, false, null)) { return; }

    if (this.currentHandler == null) {
      writer.insertText(data);
    } else {
      currentHandler.handleText(writer, data);
    }
  }

  @Override
  public void handleEndOfLineString(String data) {
    editor.putProperty("__EndOfLine__", data);
  }

  /**
   * Comments before content starts, before any start tag of a whole document or after its end, are stored on
   * the document under AdditionalComments instead of being inserted; a property of another type
   * drops the comment.
   */
  @Override
  public void handleComment(char[] data, int pos) {
    // When inserting after an implied paragraph, each comment marks content as started and opens a
    // new block on the writer before the checks below.
    if (this.insertAfterImplied) {
      this.contentStarted = true;
      this.writer.openBlock();
    }
    // (An insert after an implied paragraph takes the comment in: content has just started.)
    if (!this.contentStarted || this.htmlClosed || (this.atStart && !this.insertAfterImplied)) {
      Object o = this.editor.getProperty("AdditionalComments");
      if (o == null) {
        o = new Vector<String>();
        this.editor.putProperty("AdditionalComments", o);
      }
      if (o instanceof Vector<?>) {
        ((Vector<String>)o).add(new String(data));
        return;
      }
      return;
    }
    // Between tags (after an end tag) the comment goes in as text there would.
    if (this.currentHandler == null) {
      writer.insertComment(data);
    } else {
      this.currentHandler.handleComment(writer, data);
    }
  }

  /**
   * Example: position 10 in a paragraph spanning 5 to 11 sits one before the paragraph end and not
   * at its start, so with firstTag HR the position becomes 11 and the commit lands after that
   * paragraph.
   */
  @Override
  public void flush()
      throws BadLocationException {

    // Special case horizontal rule to ensure inserted paragraphs are
    // a the same level as the hr.
    if (editor.getLength() >= position + 1
        && this.firstTag == HTML.Tag.HR
        && editor.getParagraphElement(position).getEndOffset() == position + 1
        && editor.getParagraphElement(position).getStartOffset() != position) {
      position++;
    }

    writer.commit(position, allowMerging, wantsTrailingNewline);
  }

  /**
   * Returns true if the tag should be skipped. This also updates the
   * contentStarted and bodyClosed properties.
   * 
   * @param tag the tag to check.
   * @param isCloseEvent true if this is an close tag.
   * @param attributes the attributes to read.
   * @return true if the tag should be skipped.
   */
  private boolean shouldSkipTag(Tag tag, boolean isCloseEvent, AttributeSet attributes) {
    // The first non-closing event after an insert following an implied paragraph that matches
    // firstTag, or any tag when there is none, and is not implied starts content; text, or an
    // inline tag when pop and push depths are equal (say both 2), first opens a paragraph block.
    if (!this.contentStarted && this.insertAfterImplied && (this.firstTag == null || this.firstTag == tag)
        && (attributes == null || !Boolean.TRUE.equals(attributes.getAttribute(IMPLIED)))
        && !isCloseEvent) {
      this.contentStarted = true;

      if (tag == HTML.Tag.CONTENT
        || (!tag.isBlock() && writer.getPopDepth() - writer.getPushDepth() == 0)) {
        // Create a new paragraph
        this.writer.openBlock();
      }
    }

    if (tag == this.firstTag) {
      this.contentStarted = true;
    }

    // Decided before the flags change below: with impliedInserted, the body start tag itself is
    // skipped and then sets bodyClosed, while the body end tag still passes to BodyEndHandler and
    // then clears it; the html end tag likewise passes before setting htmlClosed.
    boolean shouldSkip = !this.contentStarted || (this.impliedInserted && !this.bodyClosed) || this.htmlClosed;
    // Nothing after the page's end is read into it.
    this.htmlClosed |= tag == HTML.Tag.HTML && isCloseEvent;

    if (tag == HTML.Tag.BODY) {
      this.bodyClosed = !isCloseEvent;
    }
    return shouldSkip;
  }
}
