/*
 * List with one constructor for each JList data source (none, a model, an array or a Vector), each
 * applying the light font after the superclass builds the list. Tooltips it creates get the
 * tooltip font, and the override is final.
 */
package app.editor;

import java.util.Vector;

import javax.swing.JList;
import javax.swing.JToolTip;
import javax.swing.ListModel;

public final class StyledList extends JList {

  public StyledList() {
    super();
    Fonts.applyLightFont(this);
  }

  public StyledList(ListModel dataModel) {
    super(dataModel);
    Fonts.applyLightFont(this);
  }

  public StyledList(Object[] listData) {
    super(listData);
    Fonts.applyLightFont(this);
  }

  public StyledList(Vector<?> listData) {
    super(listData);
    Fonts.applyLightFont(this);
  }

  @Override public final JToolTip createToolTip() {
    JToolTip toolTip = super.createToolTip();
    Fonts.applyTooltipFont(toolTip);
    return toolTip;
  }
}
