package app.editor;

import javax.swing.JPasswordField;
import javax.swing.JToolTip;

/**
 * Password field with the light font. Final, so the tooltip font used here cannot be overridden.
 */
public final class StyledPasswordField extends JPasswordField {

  // The byte argument only selects this constructor, which gives the field 12 columns.
  public StyledPasswordField(final byte variant) {
    super(null, null, 12);
    Fonts.applyLightFont(this);
  }

  public StyledPasswordField() {
    super();
    Fonts.applyLightFont(this);
  }

  @Override public final JToolTip createToolTip() {
    JToolTip toolTip = super.createToolTip();
    Fonts.applyTooltipFont(toolTip);
    return toolTip;
  }
}
