package app.editor;

import java.util.Stack;

import javax.swing.text.MutableAttributeSet;
import javax.swing.text.html.HTML.Tag;

/**
 * Handles anchor tags by making them display inline.
 */
@SuppressWarnings("javadoc")
public final class AnchorHandler extends InlineStyleHandler {
  /**
   * Records the spec count at each open anchor, so nested anchors pair with their own end tags.
   */
  private final Stack<Integer> positionStack = new Stack<Integer>();

  @Override
  public final void handleStartTag(ElementSpecRulesEngine out, Tag t, MutableAttributeSet a) {
    super.handleStartTag(out, t, a);
    positionStack.push(out.specCount());
  }

  @Override
  public final void handleEndTag(ElementSpecRulesEngine out, Tag t) {
    // An anchor without content gets a space so that it is not empty.
    if (positionStack.pop() == out.specCount()) { 
      out.insertText(" ".toCharArray());
    }
    super.handleEndTag(out, t);
  }
}
