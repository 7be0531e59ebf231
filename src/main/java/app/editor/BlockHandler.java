/*
 * Makes a block start open a new block on the writer.
 */
package app.editor;

public class BlockHandler extends BaseTagHandler {

  @Override
  public final void startBlock(ElementSpecRulesEngine out) {
    out.openBlock();
  }
}
