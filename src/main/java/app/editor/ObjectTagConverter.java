/*
 * Converts between an object element in the editor document and a map of its attributes, and
 * builds the markup written back. readObjectParams copies the known attributes, parses the stored
 * eljcontent into param name/value pairs under HTML.Tag.PARAM and keeps other child markup under
 * HTML.Attribute.ALT. buildEmbedHtml turns that map back into param tags, the ALT markup and an
 * embed tag, which writeObjectAttributes stores as eljcontent and showObjectDialog broadcasts as
 * inserted HTML.
 */
package app.editor;

import com.lorvoria.editlive.common.EditorController;
import com.lorvoria.editlive.common.ElementUtils;
import com.lorvoria.editlive.common.TextEvent;
import com.lorvoria.editlive.java2.config.ConfigSettings;
import com.lorvoria.editlive.java2.editor.DocumentModifier;
import com.lorvoria.editlive.java2.editor.EditorDocument;

import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Window;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.text.AttributeSet;
import javax.swing.text.Element;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.html.HTML;
import javax.swing.text.html.StyleSheet;

public final class ObjectTagConverter {
  /**
   * readObjectParams and writeObjectAttributes copy only these attributes on or off the element;
   * showObjectDialog instead writes every non-null key of the dialog's map.
   */
  private static Collection<HTML.Attribute> objectAttributes() {
    return Arrays.asList(HTML.Attribute.NAME, HTML.Attribute.CLASSID, HTML.Attribute.WIDTH, HTML.Attribute.HEIGHT, HTML.Attribute.CODEBASE,
        HTML.Attribute.CODETYPE, HTML.Attribute.TYPE, HTML.Attribute.ALIGN, HTML.Attribute.DATA, HTML.Attribute.BORDER, HTML.Attribute.HSPACE,
        HTML.Attribute.VSPACE, HTML.Attribute.ARCHIVE, HTML.Attribute.STANDBY);
  }

  private static void appendAttribute(StringBuffer b, Object key, Object value) {
    // A param named movie becomes src on the embed tag; key movie with value a.swf appends
    // src="a.swf" and a trailing space.
    b.append("movie".equals(key) ? "src" : key);
    b.append("=\"").append(value).append("\" ");
  }

  public static void showObjectDialog(EditLivePane editor, EditorController controller) {
    Window parent = ComponentSetup.getAncestorWindow(editor);
    // Anything that is not a Frame is cast to Dialog, so the ancestor window must be one or the
    // other.
    MediaObjectDialog md = parent instanceof Frame ? new MediaObjectDialog((Frame) parent, true, controller.getConfig())
        : new MediaObjectDialog((Dialog) parent, true, controller.getConfig());
    md.setVisible(true);
    if (md.isConfirmed()) {
      Map<Object, Object> params = md.getAttributes();
      StringBuilder sb = new StringBuilder();
      sb.append("<object ");

      for (Map.Entry<Object, Object> entry : params.entrySet()) {
        Object value = entry.getValue();
        // PARAM holds the nested map and ALT the fallback markup, both left to buildEmbedHtml;
        // null keys and values are skipped rather than written as the text null.
        if (entry.getKey() != HTML.Tag.PARAM && entry.getKey() != HTML.Attribute.ALT && entry.getKey() != null && value != null) {
          sb.append(entry.getKey().toString());
          sb.append("=\"");
          sb.append(CustomTagCodec.extractCustomTags(value.toString(), controller));
          sb.append("\" ");
        }
      }

      sb.append('>');
      sb.append(buildEmbedHtml(controller, params));
      // The whole object markup is URL-encoded with the controller's effective charset and sent as
      // an insert-HTML custom action.
      controller.eventBroadcaster.broadcastEvent(new TextEvent(editor, TextEvent.CUSTOM_ACTION, UrlEncoder.encodeString(sb.toString(), controller.getEffectiveCharset()), TextEvent.CustomAction.INSERT_HTML_ACTION));
    }
  }

  /**
   * The result always has HTML.Tag.PARAM, an empty map when there is no eljcontent, plus each
   * known attribute present on the element and, when other child markup exists,
   * HTML.Attribute.ALT.
   */
  public static Map<Object, Object> readObjectParams(final EditorController controller, Element element, Charset charset, ConfigSettings config) {
    Map<Object, Object> params = new HashMap<>();
    Collection<HTML.Attribute> attrs = objectAttributes();
    AttributeSet set = element.getAttributes();

    Object value;
    for (HTML.Attribute ca : attrs) {
      if ((value = set.getAttribute(ca)) != null) {
        params.put(ca, CustomTagCodec.restoreCustomTags(value.toString(), controller));
      }
    }

    // eljcontent is the attribute writeObjectAttributes fills; parseEmbedParams may also put ALT
    // into params as a side effect.
    Map<Object, Object> embedParams = parseEmbedParams(controller, (String) set.getAttribute("eljcontent"), charset, params, config);
    params.put(HTML.Tag.PARAM, embedParams);
    return params;
  }

  /**
   * Parses the markup as object content and sorts the nodes: param nodes with both name and value
   * go into the returned map, embed nodes are dropped since buildEmbedHtml regenerates them, and
   * everything else is serialized into params under ALT.
   */
  private static Map<Object, Object> parseEmbedParams(final EditorController controller, String content, Charset charset, Map<Object, Object> params,
      ConfigSettings config) {
    final Map<Object, Object> embedParams = new HashMap<>();

    if (null != content) {
      final List<TreeNode> result = TagParserFactory.createParser(config, charset,
          null == controller ? Collections.emptyMap() : controller.getTagConfig().getCustomTags()).apply(HTML.Tag.OBJECT, content);
      List<TreeNode> other = new ArrayList<>(result.size());

      for (TreeNode node : result) {
        if ("param".equals(node.name)) {
          // Only a param with both a name and a value reaches the consumer; one missing either is
          // skipped.
          node.attributes.lookup("name").zipPair(node.attributes.lookup("value")).ifPresent(new ValueConsumer<Pair<Token, Token>>() {
            @Override
            public void accept(Pair<Token, Token> pair) {
              embedParams.put(pair.first.toString(), CustomTagCodec.restoreCustomTags(pair.second.toString(), controller));
            }
          });
        } else if (!"embed".equals(node.name)) {
          other.add(node);
        }
      }

      if (!other.isEmpty()) {
        params.put(HTML.Attribute.ALT, XmlSerializer.serializeAll(other));
      }
    }

    return embedParams;
  }

  /**
   * Throws IllegalArgumentException when no object element is selected in the editor.
   */
  public static void writeObjectAttributes(final EditorController controller, DocumentModifier target, EditLivePane editor,
      Map<Object, Object> attributes, Charset charset) {
    EditorDocument doc = (EditorDocument) editor.getDocument();
    Element element = ElementUtils.getSelectedElementOfTag(editor, HTML.Tag.OBJECT);
    if (null == element) {
      throw new IllegalArgumentException("Current selection is not an object.");
    } else {
      MutableAttributeSet set = new AttributeSetImpl();
      Collection<HTML.Attribute> attrs = objectAttributes();
      StyleSheet styleSheet = doc.getStyleSheet();

      for (HTML.Attribute ca : attrs) {
        Object value = attributes.get(ca);
        if (null != value) {
          set.addAttribute(ca, CustomTagCodec.extractCustomTags(value.toString(), controller));
          styleSheet.addAttribute(set, ca, CustomTagCodec.extractCustomTags(value.toString(), controller));
        }
      }

      // The inner markup is regenerated from the whole attributes map and stored URL-encoded in
      // the attribute readObjectParams parses.
      set.addAttribute("eljcontent", UrlEncoder.encodeString(buildEmbedHtml(controller, attributes), charset));
      target.setElementAttributes(element, set, attrs);
    }
  }

  /**
   * Output order is param tags, ALT markup, one embed tag, then </object>. For a PARAM map
   * {movie=a.swf} with no custom tags and WIDTH 200 it gives <param name="movie" value="a.swf"
   * ><embed src="a.swf" width="200" ></object>.
   */
  private static String buildEmbedHtml(EditorController controller, Map<Object, Object> attributes) {
    StringBuilder builder = new StringBuilder();
    Map<Object, Object> params = (Map<Object, Object>) attributes.get(HTML.Tag.PARAM);
    StringBuffer embedAttrs = new StringBuffer("<embed ");
    Object value;
    if (null != params) {
      for (Map.Entry<Object, Object> entry : params.entrySet()) {
        Object key = entry.getKey();
        value = entry.getValue();
        // Entries with an empty name are left out of both the param tags and the embed attributes.
        if (!key.toString().isEmpty()) {
          builder.append("<param name=\"").append(key).append("\" value=\"").append(CustomTagCodec.extractCustomTags(value.toString(), controller))
              .append("\" >");
          appendAttribute(embedAttrs, key, value);
        }
      }
    }

    for (Map.Entry<Object, Object> entry : attributes.entrySet()) {
      Object key = entry.getKey();
      value = entry.getValue();

      // Only HTML.Attribute keys pass, so the PARAM tag key is skipped; ALT is emitted separately
      // as markup, and CODEBASE and CLASSID stay off the embed tag.
      if (key instanceof HTML.Attribute && value != null && key != HTML.Attribute.ALT && key != HTML.Attribute.CODEBASE && key != HTML.Attribute.CLASSID) {
        appendAttribute(embedAttrs, key, value);
      }
    }

    if (null != attributes.get(HTML.Attribute.ALT)) {
      builder.append(attributes.get(HTML.Attribute.ALT));
    }

    embedAttrs.append('>');
    builder.append(embedAttrs.toString());
    // The closing tag is appended here, so callers supply only the opening object tag, as
    // showObjectDialog does.
    builder.append("</object>");
    return builder.toString();
  }
}
