package app.editor;

import java.util.Map;

public interface PropertiesDialog2 {

  boolean isConfirmed();

  void setVisible(boolean visible);
  
  Map<Object, Object> getValues();
}
