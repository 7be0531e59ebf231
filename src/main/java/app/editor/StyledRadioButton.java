/*
 * Final radio button that applies the light font when built and the tooltip font to the tooltips
 * it creates.
 */
package app.editor;

import javax.swing.JRadioButton;
import javax.swing.JToolTip;

public final class StyledRadioButton extends JRadioButton {
  public StyledRadioButton() {
    super();
    Fonts.applyLightFont(this);
  }

  @Override public final JToolTip createToolTip() {
    JToolTip toolTip = super.createToolTip();
    Fonts.applyTooltipFont(toolTip);
    return toolTip;
  }
}
