/*
 * DOM document type node whose name is decoded from the lexer node's byte range. Entities,
 * notations, the identifiers and the internal subset are all reported as null.
 */
package app.editor;

import org.w3c.dom.DocumentType;
import org.w3c.dom.NamedNodeMap;

public final class DocumentTypeImpl extends NodeBase implements DocumentType {

  protected DocumentTypeImpl(final LexerNode owner) {
    super(owner);
  }

  @Override
  public final short getNodeType() {
    return DOCUMENT_TYPE_NODE;
  }

  @Override
  public final String getNodeName() {
    return getName();
  }

  @Override
  public final String getName() {
    String name = null;
    // The name is decoded only when kind is 1, bytes are present and the range is non-empty. For
    // example, start 10 and end 14 decode four bytes, while start equal to end leaves the name
    // null.
    if (this.source.kind == 1 && this.source.bytes != null) {
      if (this.source.start < this.source.end) {
        name = CustomTagLexer.fromBytes(this.source.bytes, this.source.start, this.source.end - this.source.start);
      }
    }
    return name;
  }

  @Override
  public final NamedNodeMap getEntities() {
    return null;
  }

  @Override
  public final NamedNodeMap getNotations() {
    return null;
  }

  @Override
  public final String getPublicId() {
    return null;
  }

  @Override
  public final String getSystemId() {
    return null;
  }

  @Override
  public final String getInternalSubset() {
    return null;
  }

}
