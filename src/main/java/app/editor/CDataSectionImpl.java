/*
 * DOM CDATA section node whose text handling comes from TextNodeBase, backed by the given lexer
 * node.
 */
package app.editor;

import org.w3c.dom.CDATASection;

public final class CDataSectionImpl extends TextNodeBase implements CDATASection {

  protected CDataSectionImpl(final LexerNode owner) {
    super(owner);
  }

  @Override
  public final String getNodeName() {
    return "#cdata-section";
  }

  @Override
  public final short getNodeType() {
    return CDATA_SECTION_NODE;
  }

}
