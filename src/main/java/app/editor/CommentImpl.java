/*
 * DOM comment node that takes its character data from the lexer node passed in.
 */
package app.editor;

import org.w3c.dom.Comment;

public final class CommentImpl extends CharacterDataBase implements Comment {

  protected CommentImpl(final LexerNode owner) {
    super(owner);
  }

  @Override
  public final String getNodeName() {
    return "#comment";
  }

  @Override
  public final short getNodeType() {
    return COMMENT_NODE;
  }

}
