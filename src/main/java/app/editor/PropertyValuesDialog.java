/*
 * Contract for a dialog that can be shown, confirmed, and asked for values by key.
 */
package app.editor;

import java.util.Map;

public interface PropertyValuesDialog {

  boolean isConfirmed();

  void setVisible(boolean visible);
  
  Map<Object, Object> getValues();
}
