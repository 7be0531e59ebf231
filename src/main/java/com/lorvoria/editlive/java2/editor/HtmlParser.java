package com.lorvoria.editlive.java2.editor;

import app.editor.ExtraHtmlTag;
import app.editor.Encodings;
import app.editor.HtmlConverter;
import app.editor.Pair;
import app.editor.TagPredicate;
import com.lorvoria.editlive.common.EditorController;

import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.util.BitSet;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;

import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLEditorKit;
import javax.swing.text.html.parser.AttributeList;
import javax.swing.text.html.parser.DTD;
import javax.swing.text.html.parser.DTDConstants;
import javax.swing.text.html.parser.Element;

/**
 * HTML Parser for EditLive.  Registers the custom view tags in the shared
 * HtmlDtd before parsing with it.
 *
 */

public final class HtmlParser extends HTMLEditorKit.Parser {

  /**
   * The DTD is static and shared, so the changes below affect every parser instance.
   */
  private final static DTD dtd = HtmlDtd.loadHtml32();
  /**
   * This flag is not synchronized; one-time setup can run twice if two parses start together.
   */
  private static boolean initialized;
  private final static Collection<HTML.Tag> registeredTags = new HashSet<HTML.Tag>();

  private final EditorController settings;
  private final static BitSet blockElementIndexes = new BitSet();

  public HtmlParser(EditorController settings) {
    this.settings = settings;
  }

  @Override
  public final void parse(Reader r, HTMLEditorKit.ParserCallback cb, boolean ignoreCharSet) throws IOException {
    //This sets the maps element to be able to include images
    if (!initialized) {
      // Allows img inside map and makes elmath block-level. This runs on the first parse only.
      Element maps = dtd.getElement("map");
      if (maps.inclusions == null) {
        maps.inclusions = new BitSet();
      }
      Element img = dtd.getElement("img");
      maps.inclusions.set(img.getIndex());
      Element elmath = dtd.getElement("elmath");
      //set the flag to ensure that it becomes a block element
      blockElementIndexes.set(elmath.getIndex());
      initialized = true;
    }
    if (settings != null) {

      // Get the custom views
      final List<Pair<HTML.Tag, Integer>> customViews = TagPredicate.getPriorities(settings.getViewRegistry().getCustomViews());
      // Add any custom tags to the the parsing DTD
      for (Pair<HTML.Tag, Integer> typePair : customViews) {
        final HTML.Tag tag = typePair.first;
        // Each custom tag is defined in the shared DTD at most once, because the set is static.
        if (!registeredTags.contains(tag)) {
          registeredTags.add(tag);
          // extract the string value of the tag
          if (tag instanceof ExtraHtmlTag || tag == HTML.Tag.SPAN) {
            String elementName = tag.toString().toLowerCase();
            if (tag.isBlock()) {

              //get the div element from the DTD and set this element to be able
              //to be added to anything that a div element can be added to.
              Element div = dtd.getElement("div");
              // Starts from the div inclusions, so the new element is accepted wherever a div is.
              BitSet divInc = div.inclusions == null ? null : (BitSet) div.inclusions.clone();
              if (divInc == null) {
                divInc = new BitSet();

              }

              AttributeList attributes = null;
              if (div.getAttributes() != null) {
                attributes = new AttributeList(div.getAttributes().getName(),
                                               div.getAttributes().getType(),
                                               div.getAttributes().getModifier(),
                                               div.getAttributes().getValue(),
                                               div.getAttributes().values,
                                               div.getAttributes().getNext()
                );
              }
              //define a custom element with name and all properties.
              Element h3Elem = dtd.defineElement(elementName, div.getType(),
                                                 div.omitStart(), div.omitEnd(), div.getContent(),
                                                 div.exclusions, divInc, attributes);
              // This assumes defineElement keeps a non-null inclusions set, since divInc is never
              // null.
              BitSet h3Inc = h3Elem.inclusions;
              h3Inc.set(dtd.getElement("li").getIndex());
              h3Inc.set(dtd.getElement("tr").getIndex());
              h3Inc.set(dtd.getElement("td").getIndex());
              h3Inc.set(dtd.getElement("dt").getIndex());
              h3Inc.set(dtd.getElement("dl").getIndex());
              if (h3Elem.inclusions == null) {
                BitSet embedded = new BitSet();
                for (int i = 0; i < h3Elem.getIndex(); i++) {
                  embedded.set(i);
                }
              }
              blockElementIndexes.set(h3Elem.getIndex());
            } else if (typePair.second == 0) {
              Element inlineElem =
                  dtd.defineElement(elementName, DTDConstants.ANY, false, false, null,
                                    null, null, null);
              // set as block
              blockElementIndexes.set(inlineElem.getIndex());
            } else {
              Element inlineElem = dtd.defineElement(elementName,
                                                     DTDConstants.EMPTY, false, false, null,
                                                     null, null, null);
              // set as block
              blockElementIndexes.set(inlineElem.getIndex());
            }
          }
        }
      }
    }
    //for each element
    for (Element element : dtd.elements) {
      // All elements except the document-structure ones may contain the registered block elements.
      // Inclusions are OR-ed in, so repeated parses add nothing new.
      if (!"html".equalsIgnoreCase(element.name) &&
          !"head".equalsIgnoreCase(element.name) &&
          !"title".equalsIgnoreCase(element.name) &&
          !"style".equalsIgnoreCase(element.name) &&
          !"script".equalsIgnoreCase(element.name)) {
        if(element.inclusions == null) {
          BitSet bitSet = new BitSet();
          bitSet.or(blockElementIndexes);
          element.inclusions = bitSet;
        } else {
          element.inclusions.or(blockElementIndexes);
        }
      }
    }
    DtdHtmlParser parser = new DtdHtmlParser(dtd);
    // The inner markup of objects, videos and audios is kept in their eljcontent attribute.
    final StringBuilder html = new StringBuilder();
    for (int c = r.read(); c >= 0; c = r.read()) {
      html.append((char) c);
    }
    parser.parse(new StringReader(HtmlConverter.wrapContent(html.toString(), settings == null ? Encodings.DEFAULT_CHARSET : settings.getEffectiveCharset())), cb, ignoreCharSet);
  }

}
